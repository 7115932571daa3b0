package app.playback;

import android.media.AudioManager;
import android.os.Handler;

import app.common.FocusDispatch;
import kotlin.jvm.functions.Function1;

/**
 * Translates audio focus changes into [AudioFocusState] values and posts them
 * to the callback on the host's handler.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioSession manager;
    public final Function1 callback;

    public AudioFocusListener(AudioSession audioFocusHost, Function1 sessionCallback) {
        this.manager = audioFocusHost;
        this.callback = sessionCallback;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        AudioFocusState dispatch;
        AudioSession audioFocusHost = this.manager;
        // -3, -2, -1 and 1 are the AudioManager codes for transient loss with ducking, transient
        // loss, loss and gain.
        if (focusChange == -3) {
            // Ducking is only reported below API 26
            dispatch = audioFocusHost.sdkInt >= 26
                ? AudioFocusState.LOSS_TRANSIENT
                : AudioFocusState.DUCK;
        } else if (focusChange == -2) {
            dispatch = AudioFocusState.LOSS_TRANSIENT;
        } else if (focusChange == -1) {
            dispatch = AudioFocusState.LOSS;
        } else if (focusChange == 1) {
            dispatch = AudioFocusState.GAIN;
        } else {
            // Any other code, such as a transient gain, is dropped and nothing is posted.
            dispatch = null;
        }
        // The callback runs through the host's handler rather than directly inside this listener
        // call.
        if (dispatch != null) {
            ((Handler) audioFocusHost.handler).post(new FocusDispatch(this.callback, 1, dispatch));
        }
    }
}
