// Stand-in for the device's compositor behind android.view.SurfaceView, which Robolectric's
// ShadowSurfaceView leaves without a surface: once the view is attached to a window it gets a
// Surface (over a SurfaceTexture) and its holder's callbacks hear surfaceCreated. Nothing is shown.
package org.robolectric.shadows;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowWindowSurfaceView extends ShadowSurfaceView {
    private final WindowSurfaceHolder holder = new WindowSurfaceHolder();

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        if (holder.surface == null) {
            holder.surface = new Surface(new SurfaceTexture(0));
        }
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // Only surfaceCreated is sent; a device follows it with surfaceChanged, and sends
            // surfaceDestroyed on detach.
            callback.surfaceCreated(holder);
        }
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The holder of the window's surface. */
    public static class WindowSurfaceHolder extends FakeSurfaceHolder {
        private Surface surface;

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
