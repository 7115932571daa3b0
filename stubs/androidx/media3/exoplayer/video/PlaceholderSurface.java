// Stand-in for Media3's androidx.media3.exoplayer.video.PlaceholderSurface: a Surface over a SurfaceTexture.
package androidx.media3.exoplayer.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class PlaceholderSurface extends Surface {
    public final boolean secure;
    private final SurfaceTexture surfaceTexture;
    private boolean released;

    /**
     * The context is ignored and secure is only stored, unlike Media3, which checks secure support
     * and renders through its own EGL thread.
     */
    public static PlaceholderSurface newInstance(Context context, boolean secure) {
        return new PlaceholderSurface(new SurfaceTexture(0), secure);
    }

    private PlaceholderSurface(SurfaceTexture surfaceTexture, boolean secure) {
        super(surfaceTexture);
        this.surfaceTexture = surfaceTexture;
        this.secure = secure;
    }

    @Override
    public void release() {
        super.release();
        synchronized (this) {
            if (!released) {
                surfaceTexture.release();
                released = true;
            }
        }
    }
}
