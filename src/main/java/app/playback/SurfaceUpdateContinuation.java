package app.playback;

import android.view.Surface;

import continuations.BaseContinuation;
import coroutines.Continuation;
import core.UnitValue;
import functions.SuspendInvokable;
import results.ProtocolChecks;
import scopes.ProducerScope;

/**
 * Coroutine body that points the player's video output at the data source's current surface.
 */
public final class SurfaceUpdateContinuation extends BaseContinuation implements SuspendInvokable {
   public final FfmpegPlayer player;

   public SurfaceUpdateContinuation(FfmpegPlayer player, Continuation continuation) {
      super(2, continuation);
      this.player = player;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      ProducerScope producerScope = (ProducerScope)scope;
      SurfaceUpdateContinuation created = (SurfaceUpdateContinuation)this.create((Continuation)continuation, producerScope);
      UnitValue unit = UnitValue.INSTANCE;
      created.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Continuation continuation, Object value) {
      return new SurfaceUpdateContinuation(this.player, continuation);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ProtocolChecks.throwOnFailure(result);
      FfmpegPlayer player = this.player;
      VideoSurface surfaceSource = player.dataSource;
      UnitValue unit = UnitValue.INSTANCE;
      // With no data source attached there is nothing to switch, so this returns without any
      // change.
      if (surfaceSource == null) {
         return unit;
      } else {
         Surface surface = surfaceSource.getSurface();
         VideoDecoder decoder = player.videoDecoder;
         if (decoder != null) {
            // A running decoder is retargeted in place rather than being rebuilt.
            decoder.codec.setOutputSurface(surface);
         } else if (player.videoFormat != null) {
            player.requireSession();
            throw new IllegalStateException("Required value was null.");
         }

         // The surface now in use is removed from the pending map. Any Surface that was mapped to
         // it is released here, so nothing else should release it again.
         Surface previous = (Surface)surfaceSource.pendingSurfaces.remove(surface);
         if (previous != null) {
            previous.release();
         }

         // Event sink is updated only after the surface switch has succeeded.
         player.eventSink = surfaceSource.getEventSink();
         return unit;
      }
   }
}
