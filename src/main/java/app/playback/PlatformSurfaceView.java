/*
 * Flutter platform view whose view is a FrameLayout holding a SurfaceView. It keeps the layout
 * listener, the surface callback and the protected-view claim so that dispose can undo all three.
 */
package app.playback;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import app.registry.ProtectedViewClaim;
import io.flutter.plugin.platform.PlatformView;

public final class PlatformSurfaceView implements PlatformView {
   public final FrameLayout container;
   public final LayoutChangeListener layoutListener;
   public final SurfaceView surfaceView;
   public final SurfaceCallback surfaceCallback;

   public final ProtectedViewClaim claim;
   /**
    * Guards dispose so that the listeners and the claim are released at most once.
    */
   public boolean disposed;
   public  PlatformSurfaceView(FrameLayout container, LayoutChangeListener layoutListener, SurfaceView surfaceView, SurfaceCallback surfaceCallback, ProtectedViewClaim claim) {
      super();
      this.container = container;
      this.layoutListener = layoutListener;
      this.surfaceView = surfaceView;
      this.surfaceCallback = surfaceCallback;
      this.claim = claim;
   }

   @Override
   public final void dispose() {
      if (!this.disposed) {
         this.disposed = true;
         // The layout listener and the surface callback are removed before the claim is released,
         // so no later layout or surface event reaches a released claim.
         this.container.removeOnLayoutChangeListener(this.layoutListener);
         SurfaceHolder holder = this.surfaceView.getHolder();
         holder.removeCallback(this.surfaceCallback);
         this.claim.release();
      }

   }
   @Override
   public final FrameLayout getView() {
      return this.container;
   }
}
