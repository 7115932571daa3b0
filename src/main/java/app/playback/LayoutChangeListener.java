package app.playback;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import app.registry.ProtectedViewClaim;

/**
 * Refits the claimed surface to the video's aspect ratio whenever the container is laid out again.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
   public final FrameLayout container;
   public final ProtectedViewClaim claim;
   public final SurfaceView surfaceView;

   public LayoutChangeListener(FrameLayout container, ProtectedViewClaim claim, SurfaceView surfaceView) {
      this.container = container;
      this.claim = claim;
      this.surfaceView = surfaceView;
   }

   @Override
   public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      VideoPlatformViewFactory.fitSurfaceToLayout(this.container, this.claim, this.surfaceView);
   }
}
