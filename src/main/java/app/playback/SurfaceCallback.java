/*
 * SurfaceHolder callback that, for kind 0, attaches each newly created Surface to the target
 * ProtectedViewClaim and detaches the claim when the surface is destroyed. Size changes are
 * ignored.
 */
package app.playback;

import android.view.Surface;
import android.view.SurfaceHolder;

import app.registry.ProtectedViewClaim;
import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 forwards surface lifecycle to a protected view claim (the only kind constructed; the
 * other kinds are Flutter's FlutterSurfaceView callback).
 */
public final class SurfaceCallback implements SurfaceHolder.Callback {

  public final int kind;
  /**
   * For kind 0 this must be a ProtectedViewClaim. It is cast again on each surface event.
   */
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
   // For any kind other than 0, every method returns without acting.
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
    // A Surface from the holder stays valid only until surfaceDestroyed, which is why the claim is
    // detached there.
    claim.attach(surface);
    return;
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
 }
}
