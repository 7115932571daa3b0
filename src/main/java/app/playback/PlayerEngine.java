/*
 * Contract that a playback backend implements. Most operations are suspend calls that may return
 * the coroutine-suspended marker. The defaults describe a backend that is never live and exposes
 * no audio sink or DRM session. They also make refresh and release no-ops and answer dispatch by
 * pausing.
 */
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
   Job dispose();

   boolean isReady();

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

   /**
    * The listener receives the session identity and an event object.
    */
   void setListener(Function2<SessionIdentity, Object, Unit> listener);

   Object selectAudioTrack(String trackId, Continuation continuation);

   Object prepareDecoder(Continuation continuation);

   Object attachSurface(VideoSurface surface, Continuation continuation);

   Object setupOutput(RestorePoint handle, VideoSurface surface, Continuation continuation);

   Object seekToPosition(long position, Continuation continuation);

   /**
    * Live playback modes and video track selection are optional: the default throws an UNSUPPORTED
    * decode error rather than ignoring the call.
    */
   default Object setLivePlaybackMode(LivePlaybackMode mode, long requestId, Continuation continuation) {
      throw new PlayerException(ErrorKind.UNSUPPORTED, null);
   }

   Object setPlaybackSpeed(double speed, Continuation continuation);

   Object onTrimMemory(int level, Continuation continuation);

   default Object selectVideoTrack(String trackId, Continuation continuation) {
      throw new PlayerException(ErrorKind.UNSUPPORTED, null);
   }

   Object selectQuality(VideoConstraintsMessage constraints, Continuation continuation);

   Object play(Continuation continuation);

   Object seekToLiveEdge(Continuation continuation);

   Object prepare(Continuation continuation);

   /**
    * Completes with a RestorePoint, the same type that setupOutput accepts as its handle.
    */
   Object stop(Continuation<? super RestorePoint> continuation);

   Object handleEvent(Continuation continuation);

   Object pause(Continuation continuation);

   default Object refresh(Continuation continuation) {
      // Returns Unit at once without suspending, so backends with nothing to refresh need not
      // override it.
      return Unit.INSTANCE;
   }

   default Object dispatch(Continuation event) {
      Object result = this.pause(event);
      // If pause suspended, its COROUTINE_SUSPENDED marker is passed up so the caller suspends
      // too; otherwise pause's value is dropped and Unit is returned.
      return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
   }

   default void release() {
   }

   Object applyConfig(Continuation release);

   Object setVolume(double volume, Continuation continuation);
}
