package app.playback;

import android.media.AudioTrack;

import java.util.Set;

import app.android.protocol.PlaybackStatus;
import continuations.BaseContinuation;
import coroutines.Continuation;
import core.UnitValue;
import functions.SuspendInvokable;
import results.ProtocolChecks;
import scopes.ProducerScope;

/**
 * Coroutine body that pauses playback.
 */
public final class PausePlaybackContinuation extends BaseContinuation implements SuspendInvokable {
   public final FfmpegPlayer player;

   public PausePlaybackContinuation(FfmpegPlayer player, Continuation continuation) {
      super(2, continuation);
      this.player = player;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      ProducerScope producerScope = (ProducerScope)scope;
      PausePlaybackContinuation created = (PausePlaybackContinuation)this.create((Continuation)continuation, producerScope);
      UnitValue unit = UnitValue.INSTANCE;
      created.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Continuation continuation, Object value) {
      return new PausePlaybackContinuation(this.player, continuation);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ProtocolChecks.throwOnFailure(result);
      FfmpegPlayer player = this.player;
      Set instances = FfmpegPlayer.INSTANCES;
      // The position is recorded before playing is cleared, so that resume continues from where
      // playback stopped.
      player.mediaTimeMs = player.getCurrentPositionMs();
      this.player.playing = false;
      SoftwareAudioOutput audioSink = this.player.audioSink;
      if (audioSink != null) {
         // The sink flag is cleared before the track is paused. A sink without a track only has
         // its flag changed.
         audioSink.playing = false;
         AudioTrack track = audioSink.track;
         if (track != null) {
            track.pause();
         }
      }

      // PAUSED is published after the state change, so listeners see the stopped position.
      FfmpegPlayer.publishPlaybackInfo(this.player, PlaybackStatus.PAUSED, true);
      return UnitValue.INSTANCE;
   }
}
