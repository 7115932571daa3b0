/*
 * Coroutine body that pauses an FfmpegPlayer. It stores the current position as the new start
 * time, clears the player's and the audio sink's playing flags, pauses the AudioTrack and
 * publishes a PAUSED status. invoke builds a fresh instance for the given scope and runs its body
 * directly, with no suspension point.
 */
package app.playback;

import android.media.AudioTrack;

import java.util.Set;

import app.android.protocol.PlaybackStatus;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

public final class PausePlaybackContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
   public final FfmpegPlayer player;

   public PausePlaybackContinuation(FfmpegPlayer player, Continuation continuation) {
      super(2, continuation);
      this.player = player;
   }

   @Override
   public final Object invoke(Object scope, Object continuation) {
      CoroutineScope producerScope = (CoroutineScope)scope;
      // A new instance per invocation keeps each run's continuation separate from this factory
      // instance.
      PausePlaybackContinuation created = (PausePlaybackContinuation)this.create(producerScope, (Continuation)continuation);
      created.invokeSuspend(Unit.INSTANCE);
      return Unit.INSTANCE;
   }

   @Override
   public final Continuation create(Object value, Continuation continuation) {
      return new PausePlaybackContinuation(this.player, continuation);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      FfmpegPlayer player = this.player;
      Set instances = FfmpegPlayer.supportedCodecs;
      // The position is captured before playing is cleared, so the start time reflects where
      // playback stood at the moment of pausing.
      player.startTimeMs = player.getCurrentPositionMs();
      this.player.playing = false;
      SoftwareAudioOutput audioSink = this.player.audioSink;
      // With no audio sink or no track, only the player state and the published status change.
      if (audioSink != null) {
         audioSink.playing = false;
         AudioTrack track = audioSink.track;
         if (track != null) {
            track.pause();
         }
      }

      FfmpegPlayer.publishStatus(this.player, PlaybackStatus.PAUSED, true);
      return Unit.INSTANCE;
   }
}
