package app.playback;

import app.android.protocol.AndroidStateMessage;
import app.android.protocol.EngineKind;
import app.android.protocol.LoadOptionsMessage;
import app.android.protocol.PlaybackStatus;
import app.android.protocol.AndroidLoadRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Runs one media load on the session: resets playback flags, publishes a LOADING state, replays
 * queued retry events and starts teardown of the previous backend.
 */
public final class MediaLoadAction implements Function0 {
   public final PlayerController player;
   public final Ref.ObjectRef loaderState;
   public final AndroidLoadRequest mediaRequest;
   public final SessionIdentity mediaSource;
   public final Ref.BooleanRef sessionFlag;
   public final PlayerEngine outputHolder;
   public final long seekPositionMs;
   public final PreparedSession pendingState;

   public MediaLoadAction(PlayerController player, Ref.ObjectRef loaderState, AndroidLoadRequest mediaRequest, SessionIdentity mediaSource, Ref.BooleanRef sessionFlag, PlayerEngine outputHolder, long seekPositionMs, PreparedSession pendingState) {
      this.player = player;
      this.loaderState = loaderState;
      this. mediaRequest = mediaRequest;
      this. mediaSource =  mediaSource;
      this. sessionFlag =  sessionFlag;
      this. outputHolder = outputHolder;
      this.seekPositionMs = seekPositionMs;
      this.pendingState = pendingState;
   }

   @Override
   public final Object invoke() {
      // The prepared entry is read from the shared holder, so it reflects whatever was stored
      // there before this action runs.
      PreparedSession prepared = (PreparedSession)loaderState.element;

      PlayerController session = this.player;
      session.currentEntry = prepared;

      ArrayList queue = session.pendingRetries;
      SessionTracker reporter = session.tracker;
      LoadOptionsMessage options = this.mediaRequest.options;
      boolean autoplay = options.autoplay;
      session.playRequested = autoplay;
      // Bumping the generation lets work started under an earlier load tell that it is stale.
      session.playIntentVersion++;
      if (!autoplay) {
         session.releaseAudioFocus();
      }

      session.resumeIntent = null;
      SessionIdentity identity = mediaSource;
      SessionIdentity preparedToken;
      // A prepared token is kept only for autoplay loads; a paused load leaves it null.
      if (options.autoplay) {
         preparedToken = identity;
      } else {
         preparedToken = null;
      }
      session.pendingAutoplayKey = preparedToken;
      session.prepared = true;
      sessionFlag.element = true;
      session.paused = false;
      session.requestedToken = null;

      OutputToken sink = outputHolder.getAudioSink();
      // Falls back to the callbacks' default sink when the engine exposes none, so the reporter
      // always has an output.
      if (sink == null) {
         sink = session.callbacks.defaultAudioSink();
      }

      reporter.buffering = false;
      reporter.outputReported = false;
      reporter.finished = false;
      reporter.lastOutput = sink;

      AndroidStateMessage initialState = reporter.createInitialState();
      // The trailing mask marks which copy arguments are left at their defaults; only the identity
      // ids, status and engine kind are overridden here.
      reporter.publishState(AndroidStateMessage.copy(initialState, identity.loadRequestId, identity.sessionId, 0L, 0L, PlaybackStatus.LOADING, null,
              null, null, null, EngineKind.MEDIA3, null, null, null, null, null, null, 65004));

      // The queue is copied before clearing so that events queued while reporting are not lost or
      // iterated concurrently.
      List pending = CollectionsKt.toList(queue);
      queue.clear();
      Iterator iterator = pending.iterator();
      long seekPosition = this.seekPositionMs;

      // Queued events are only reported while this load is still the current one.
      while (iterator.hasNext()) {
         RetryEvent event = (RetryEvent)iterator.next();
         if (!session.released) {
            PreparedSession current = session.currentEntry;
            SessionIdentity currentIdentity;
            if (current != null) {
               currentIdentity = current.identity;
            } else {
               currentIdentity = null;
            }

            // An event is reported only while this identity is still current and the seek position
            // matches the session epoch; otherwise it is dropped.
            if (Intrinsics.areEqual(currentIdentity, identity) && seekPosition == session.generation) {
               reporter.reportReleased(event);
            }
         }
      }

      EngineSnapshot trackSelector = session.pendingSnapshot;
      FirstFrameEvent tracker = session.pendingFrame;
      BackendChangedEvent backendChange = session.pendingBackendChange;
      BuildersKt.launch(session.controlScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SessionTeardown(session,
              identity, seekPosition, backendChange, trackSelector, tracker, null));

      // A follow-up load starts only after the state of this one has been published and teardown
      // scheduled.
      if (pendingState != null) {
         session.releaseEngineAsync(pendingState.engine);
      }

      return Unit.INSTANCE;
   }
}
