package app.playback;

import android.view.Surface;
import android.view.SurfaceHolder;

import app.registry.ProtectedViewClaim;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.android.FlutterSurfaceView;
import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 forwards surface lifecycle to a protected view claim; other kinds drive a Flutter surface
 * view.
 */
public final class SurfaceCallback implements SurfaceHolder.Callback {

  public final int kind;
  public final Object target;

 public SurfaceCallback(int kind , Object target){
     this.kind = kind;
     this.target = target;
 }
 @Override
 public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  switch (kind){
   case 0 :
   Intrinsics.checkNotNullParameter(holder, "holder");
   return;

   default:
    FlutterSurfaceView owner = (FlutterSurfaceView)target;
    FlutterRenderer renderer = owner.getAttachedRenderer();
    // Size changes reach the renderer only while it exists and the owner's l flag is clear.
    if (renderer != null && !owner.isPaused) {
     if (renderer == null) {
      throw new IllegalStateException("changeSurfaceSize() should only be called when flutterRenderer is non-null.");
     }
     renderer.surfaceChanged(width, height);
    }
    return;
  }

 }

 @Override
 public final void surfaceCreated(SurfaceHolder holder) {

  switch(kind){
   case 0 :
    Intrinsics.checkNotNullParameter(holder, "holder");
    ProtectedViewClaim claim = (ProtectedViewClaim)target;
    Surface surface = holder.getSurface();
    Intrinsics.checkNotNullExpressionValue(surface, "getSurface(...)");
    // The claim gets the surface on creation and loses it on destruction, tying its use to the
    // surface lifetime.
    claim.attach(surface);
    return;
  }

  FlutterSurfaceView owner = (FlutterSurfaceView)target;
  // The created flag is set even when no renderer is attached yet.
  owner.isSurfaceAvailableForRendering = true;
  if (owner.getAttachedRenderer() != null && !owner.isPaused) {
   owner.connectSurfaceToRenderer();
  }
 }

 @Override
 public final void surfaceDestroyed(SurfaceHolder holder) {

  switch(kind){
   case  0 :
   Intrinsics.checkNotNullParameter(holder, "holder");
   ((ProtectedViewClaim)this.target).detach();
   return;
  }


  FlutterSurfaceView owner = (FlutterSurfaceView)target;
  // The flag is cleared before disconnecting so the owner no longer treats the surface as live.
  owner.isSurfaceAvailableForRendering = false;
  FlutterRenderer renderer = owner.getAttachedRenderer();
  if (renderer != null && !owner.isPaused) {
   if (renderer == null) {
    throw new IllegalStateException("disconnectSurfaceFromRenderer() should only be called when flutterRenderer is non-null.");
   }
   renderer.stopRenderingToSurface();
  }
 }
}
