package app.playback;

import kotlinx.coroutines.Job;
import app.android.protocol.LivePlaybackMode;
import app.android.protocol.VideoConstraintsMessage;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

public interface PlayerEngine {
   Job getStatus();

   boolean isReady();

   /**
    * Engines are treated as not live, without audio sink and without DRM session unless they
    * override these.
    */
   default boolean isLive() {
      return false;
   }

   default AudioSink getAudioSink() {
      return null;
   }

   default SessionInfo getDrmSession() {
      return null;
   }

   Object awaitReady(Continuation continuation);

   void setListener(Function2 listener);

   Object setDataSource(String source, ContinuationImpl continuation);

   Object prepareDecoder(ContinuationImpl continuation);

   Object attachSurface(VideoSurface surface, ContinuationImpl continuation);

   Object setupOutput(RestorePoint handle, VideoSurface surface, Continuation continuation);

   Object seekToPosition(long position, ContinuationImpl continuation);

   /**
    * Live-mode seeking and free-form commands are optional: the default throws an UNSUPPORTED
    * decode error rather than ignoring the call.
    */
   default Object seekTo(LivePlaybackMode mode, long position, PlayerStartCoroutine continuation) {
      throw new AudioDecodeException(RtmpErrorCode.UNSUPPORTED, null);
   }

   Object setPlaybackSpeed(double speed, ContinuationImpl continuation);

   Object selectTrack(int index, KeyRequestSuspendLambda continuation);

   default Object invokeCommand(String command, ContinuationImpl continuation) {
      throw new AudioDecodeException(RtmpErrorCode.UNSUPPORTED, null);
   }

   Object selectQuality(VideoConstraintsMessage constraints, ContinuationImpl continuation);

   Object start(ContinuationImpl continuation);

   Object play(ContinuationImpl continuation);

   Object pause(ContinuationImpl continuation);

   Object stop(ContinuationImpl continuation);

   Object handleEvent(SessionPing ping);

   Object runLoop(ContinuationImpl continuation);

   /**
    * Passes the suspended marker through unchanged so the caller suspends; any finished result is
    * reported as Unit.
    */
   default Object dispatch(LeaseTransfer event) {
      Object result = this.runLoop(event);
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }

   default void release() {
   }

   Object applyConfig(LeaseRelease release);

   Object setVolume(double volume, ContinuationImpl continuation);
}
