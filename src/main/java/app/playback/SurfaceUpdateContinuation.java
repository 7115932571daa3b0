/*
 * Coroutine body that points the player's video output at the surface currently offered by its
 * data source. When a decoder exists, it switches the codec's output surface in place. It then
 * releases any surface parked for that key in pendingSurfaces and records the source as the
 * player's videoOutput. invoke creates a fresh instance and runs the body directly.
 */
package app.playback;

import android.view.Surface;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlinx.coroutines.channels.ProducerScope;

public final class SurfaceUpdateContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
   public final FfmpegPlayer player;

   public SurfaceUpdateContinuation(FfmpegPlayer player, Continuation continuation) {
      super(2, continuation);
      this.player = player;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      ProducerScope producerScope = (ProducerScope)scope;
      SurfaceUpdateContinuation created = (SurfaceUpdateContinuation)this.create(producerScope, (Continuation)continuation);
      created.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new SurfaceUpdateContinuation(this.player, continuation);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      FfmpegPlayer player = this.player;
      VideoSurface surfaceSource = player.dataSource;
      Unit unit = Unit.INSTANCE;
      // With no source there is nothing to attach, and videoOutput keeps its previous value.
      if (surfaceSource == null) {
         return unit;
      } else {
         Surface surface = surfaceSource.getSurface();
         VideoDecoder decoder = player.videoDecoder;
         if (decoder != null) {
            // Redirects a running codec to the new surface without recreating the decoder.
            decoder.codec.setOutputSurface(surface);
         } else if (player.videoFormat != null) {
            player.requireSession();
            throw new IllegalStateException("Required value was null.");
         }

         // remove returns the surface that was stored under this key, and it is released only
         // after the codec has moved off it.
         Surface previous = (Surface)surfaceSource.pendingSurfaces.remove(surface);
         if (previous != null) {
            previous.release();
         }

         player.videoOutput = surfaceSource;
         return unit;
      }
   }
}
