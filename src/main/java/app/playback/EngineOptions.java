package app.playback;

import android.os.Looper;

/**
 * The playback looper of a DrmSessionManagerImpl backend. Media3 calls a DRM session manager on
 * its playback thread only, and acquire() is that check before each manager call.
 */
public final class EngineOptions {
    public final Looper looper;

    public EngineOptions(Looper looper) {
        this.looper = looper;
    }

    public final void acquire() {
        if (Looper.myLooper() != this.looper) {
            throw new IllegalStateException("DRM session manager used off its playback thread");
        }
    }
}
