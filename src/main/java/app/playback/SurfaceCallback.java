package app.playback;

import android.view.Surface;
import android.view.SurfaceHolder;

import app.registry.ProtectedViewClaim;
import io.flutter.embedding.engine.renderer.FlutterRenderer;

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
   N2.Intrinsics.e("holder", holder);
   return;

   default:
    g2.FlutterSurfaceView owner = (g2.FlutterSurfaceView)target;
    FlutterRenderer renderer = owner.m;
    // Size changes reach the renderer only while it exists and the owner's l flag is clear.
    if (renderer != null && !owner.l) {
     if (renderer == null) {
      throw new IllegalStateException("changeSurfaceSize() should only be called when flutterRenderer is non-null.");
     }
     renderer.a.onSurfaceChanged(width, height);
    }
    return;
  }

 }

 @Override
 public final void surfaceCreated(SurfaceHolder holder) {

  switch(kind){
   case 0 :
    N2.Intrinsics.e("holder", holder);
    ProtectedViewClaim claim = (ProtectedViewClaim)target;
    Surface surface = holder.getSurface();
    N2.Intrinsics.d("getSurface(...)", surface);
    // The claim gets the surface on creation and loses it on destruction, tying its use to the
    // surface lifetime.
    claim.attach(surface);
    return;
  }

  g2.FlutterSurfaceView owner = (g2.FlutterSurfaceView)target;
  // The created flag is set even when no renderer is attached yet.
  owner.k = true;
  if (owner.m != null && !owner.l) {
   owner.e();
  }
 }

 @Override
 public final void surfaceDestroyed(SurfaceHolder holder) {

  switch(kind){
   case  0 :
   N2.Intrinsics.e("holder", holder);
   ((ProtectedViewClaim)this.target).detach();
   return;
  }


  g2.FlutterSurfaceView owner = (g2.FlutterSurfaceView)target;
  // The flag is cleared before disconnecting so the owner no longer treats the surface as live.
  owner.k = false;
  FlutterRenderer renderer = owner.m;
  if (renderer != null && !owner.l) {
   if (renderer == null) {
    throw new IllegalStateException("disconnectSurfaceFromRenderer() should only be called when flutterRenderer is non-null.");
   }
   renderer.j();
  }
 }
}
