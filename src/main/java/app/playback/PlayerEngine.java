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

   default OutputToken getAudioSink() {
      return null;
   }

   default SessionInfo getDrmSession() {
      return null;
   }

   Object awaitReady(Continuation continuation);

   void setListener(Function2<SessionIdentity, Object, Unit> listener);

   Object setDataSource(String source, Continuation continuation);

   Object prepareDecoder(Continuation continuation);

   Object attachSurface(VideoSurface surface, Continuation continuation);

   Object setupOutput(RestorePoint handle, VideoSurface surface, Continuation continuation);

   Object seekToPosition(long position, Continuation continuation);

   /**
    * Live-mode seeking and free-form commands are optional: the default throws an UNSUPPORTED
    * decode error rather than ignoring the call.
    */
   default Object seekTo(LivePlaybackMode mode, long position, Continuation continuation) {
      throw new PlayerException(ErrorKind.UNSUPPORTED, null);
   }

   Object setPlaybackSpeed(double speed, Continuation continuation);

   Object selectTrack(int index, Continuation continuation);

   default Object invokeCommand(String command, Continuation continuation) {
      throw new PlayerException(ErrorKind.UNSUPPORTED, null);
   }

   Object selectQuality(VideoConstraintsMessage constraints, Continuation continuation);

   Object start(Continuation continuation);

   Object play(Continuation continuation);

   Object pause(Continuation continuation);

   Object stop(Continuation<? super RestorePoint> continuation);

   Object handleEvent(Continuation continuation);

   Object runLoop(Continuation continuation);

   default Object refresh(Continuation continuation) {
      return Unit.INSTANCE;
   }

   /**
    * Passes the suspended marker through unchanged so the caller suspends; any finished result is
    * reported as Unit.
    */
   default Object dispatch(Continuation event) {
      Object result = this.runLoop(event);
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }

   default void release() {
   }

   Object applyConfig(Continuation release);

   Object setVolume(double volume, Continuation continuation);
}
