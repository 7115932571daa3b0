/*
 * Names the five audio focus conditions the player distinguishes, from GAIN through DUCK and LOSS
 * to NOISY.
 */
package app.playback;

public enum AudioFocusState {
    GAIN,
    LOSS_TRANSIENT,
    DUCK,
    LOSS,
    NOISY;

}
