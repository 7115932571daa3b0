/*
 * Maps an Android audio focus change code to an AudioFocusState and posts it to the callback
 * through the session's handler, wrapped in a FocusDispatch built with 1. Codes other than the
 * four tested here produce nothing. When sdkInt is 26 or higher, a can-duck loss is reported as a
 * transient loss.
 */
package app.playback;

import android.media.AudioManager;

import app.common.FocusDispatch;
import kotlin.jvm.functions.Function1;

/**
 * Translates audio focus changes into [AudioFocusState] values and posts them
 * to the callback on the host's handler.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioSession manager;
    public final Function1 callback;

    public AudioFocusListener(AudioSession manager, Function1 callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        AudioFocusState dispatch;
        AudioSession audioFocusHost = this.manager;
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Ducking is only reported below API 26
            dispatch = audioFocusHost.sdkInt >= 26
                ? AudioFocusState.LOSS_TRANSIENT
                : AudioFocusState.DUCK;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            dispatch = AudioFocusState.LOSS_TRANSIENT;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            dispatch = AudioFocusState.LOSS;
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            dispatch = AudioFocusState.GAIN;
        } else {
            // Any other code, for example AUDIOFOCUS_GAIN_TRANSIENT, ends here and is dropped
            // without a post.
            dispatch = null;
        }
        if (dispatch != null) {
            // The callback then runs on the handler's thread rather than on the thread that
            // delivered the focus change.
            audioFocusHost.handler.post(new FocusDispatch(this.callback, 1, dispatch));
        }
    }
}
