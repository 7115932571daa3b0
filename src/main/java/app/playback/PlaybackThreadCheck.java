package app.playback;

import android.os.Looper;

/**
 * The playback looper of a DrmSessionManagerImpl backend. Media3 calls a DRM session manager on
 * its playback thread only, and check() is that check before each manager call.
 */
public final class PlaybackThreadCheck {
    public final Looper looper;

    public PlaybackThreadCheck(Looper looper) {
        this.looper = looper;
    }

    public final void check() {
        // Compared by identity; a thread with no looper gets null and also fails.
        if (Looper.myLooper() != this.looper) {
            throw new IllegalStateException("DRM session manager used off its playback thread");
        }
    }
}
