package app.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;

/**
 * The system side of one audio-focus grant of a ParticipantGroup: the focus request with its
 * listener, and the receiver for "audio becoming noisy". Callbacks run on {@link #handler}.
 */
public final class AudioSession {
    public final Context context;
    public final Handler handler;
    public final int sdkInt;
    public AudioManager audioManager;
    public AudioFocusRequest focusRequest;
    public AudioManager.OnAudioFocusChangeListener focusListener;
    public BroadcastReceiver receiver;

    public AudioSession(Context context, Handler handler, int sdkInt) {
        this.context = context;
        this.handler = handler;
        this.sdkInt = sdkInt;
    }

    /**
     * Gives the focus back (through the request on API 26 and later, through the listener below)
     * and forgets the grant, so a second call does nothing.
     */
    public final void releaseFocus() {
        AudioManager manager = this.audioManager;
        AudioFocusRequest request = this.focusRequest;
        AudioManager.OnAudioFocusChangeListener listener = this.focusListener;
        // The fields are cleared before the system calls, so a second call finds no grant, even
        // when abandoning throws.
        this.audioManager = null;
        this.focusRequest = null;
        this.focusListener = null;
        // No manager means no grant was recorded, or it was already released.
        if (manager == null) {
            return;
        }
        // AudioFocusRequest exists only from API 26. Below that, or without a request, the
        // listener form is used.
        if (request != null && this.sdkInt >= 26) {
            manager.abandonAudioFocusRequest(request);
        } else if (listener != null) {
            manager.abandonAudioFocus(listener);
        }
    }
}
