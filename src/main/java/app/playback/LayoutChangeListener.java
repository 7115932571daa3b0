package app.playback;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import app.registry.ProtectedViewClaim;

/**
 * Refits the claimed surface to the video's aspect ratio whenever the container is laid out at a
 * new size (a new video size refits through the claim's resize action instead). Refitting on
 * every layout would lay the container out again at once, since the refit itself asks for one.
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
      // Only the size is compared. A move from 0..1080 to 100..1180 keeps width 1080 and triggers
      // no refit.
      if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
         VideoPlatformViewFactory.fitSurfaceToLayout(this.container, this.claim, this.surfaceView);
      }
   }
}
