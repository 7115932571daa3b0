/*
 * Saved state for a suspended call to SurfaceWatchKt.watchSurface. The fields hold values kept
 * across suspension, and resuming re-enters watchSurface with this object as its continuation.
 */
package app.playback;

import android.view.Surface;

import surface.SurfaceWatchKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function3;

public final class WatchSurfaceContinuation extends ContinuationImpl {
     public OutputToken buffer;
     public Function3 callback;
     public VideoSurface dataSource;

     public int suspendState;
     public Object result;
     public Surface surface;


     @Override
     public final Object invokeSuspend(Object obj) {
         // The resume value is stored before re-entry so that watchSurface can read it from
         // result.
         this.result = obj;

         // The sign bit marks the state machine as resumed.
         suspendState |= Integer.MIN_VALUE;
        return SurfaceWatchKt.watchSurface(null, null, null, null, this);
     }

     public WatchSurfaceContinuation(Continuation continuation) {
         super(continuation);
     }

 }
