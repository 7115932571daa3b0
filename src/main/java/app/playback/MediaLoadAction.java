/*
 * Final step of a media load, run once a prepared session exists. It installs that session as the
 * controller's current entry and resets play intent, pause and tracking state from the load
 * options. It then publishes a LOADING state for engine MEDIA3 and replays the queued retry
 * events. Next it launches a SessionTeardown coroutine carrying the pending snapshot, frame and
 * backend-change events. Last, it releases the previous session's engine.
 */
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

public final class MediaLoadAction implements Function0 {
   public final PlayerController player;
   /**
    * Read when invoke runs, not at construction, so the prepared session is whatever the reference
    * holds at that moment.
    */
   public final Ref.ObjectRef preparedRef;
   public final AndroidLoadRequest loadRequest;
   public final SessionIdentity identity;
   /**
    * Shared flag set to true when this action runs, visible to every holder of the same reference.
    */
   public final Ref.BooleanRef settled;
   public final PlayerEngine engine;
   /**
    * Load generation captured when the action was created. It is compared with the controller's
    * generation to drop stale queued events.
    */
   public final long generation;
   public final PreparedSession previous;

   public MediaLoadAction(PlayerController player, Ref.ObjectRef preparedRef, AndroidLoadRequest loadRequest, SessionIdentity identity, Ref.BooleanRef settled, PlayerEngine engine, long generation, PreparedSession previous) {
      this.player = player;
      this.preparedRef = preparedRef;
      this.loadRequest = loadRequest;
      this.identity = identity;
      this.settled = settled;
      this.engine = engine;
      this.generation = generation;
      this.previous = previous;
   }

   @Override
   public final Object invoke() {
      PreparedSession prepared = (PreparedSession)preparedRef.element;

      PlayerController session = this.player;
      session.currentEntry = prepared;

      ArrayList queue = session.pendingRetries;
      SessionTracker reporter = session.tracker;
      LoadOptionsMessage options = this.loadRequest.options;
      boolean autoplay = options.autoplay;
      session.playRequested = autoplay;
      // Incremented on every load, with or without autoplay.
      session.playIntentVersion++;
      if (!autoplay) {
         // Without autoplay, audio focus is released at once.
         session.releaseAudioFocus();
      }

      session.resumeIntent = null;
      SessionIdentity preparedToken;
      if (options.autoplay) {
         preparedToken = identity;
      } else {
         preparedToken = null;
      }
      // The autoplay key is this identity only when autoplay was requested; otherwise it is null.
      session.pendingAutoplayKey = preparedToken;
      session.prepared = true;
      settled.element = true;
      session.paused = false;
      session.requestedToken = null;

      OutputToken sink = engine.getAudioSink();
      if (sink == null) {
         // Falls back to the callbacks' default sink when the engine reports none.
         sink = session.callbacks.defaultAudioSink();
      }

      reporter.buffering = false;
      reporter.outputReported = false;
      reporter.finished = false;
      reporter.lastOutput = sink;

      AndroidStateMessage initialState = reporter.createInitialState();
      // Publishes a copy of a fresh initial state carrying this load's request and session ids, 0
      // for both position fields, status LOADING and engine MEDIA3.
      reporter.publishState(AndroidStateMessage.copy(initialState, identity.loadRequestId, identity.sessionId, 0L, 0L, PlaybackStatus.LOADING, null,
              null, null, null, EngineKind.MEDIA3, null, null, null, null, null, null, 65004));

      // The queue is copied and then cleared, so every queued event leaves the queue whether or
      // not it is reported.
      List pending = CollectionsKt.toList(queue);
      queue.clear();
      Iterator iterator = pending.iterator();

      // Queued events are only reported while this load is still the current one.
      while (iterator.hasNext()) {
         RetryEvent event = (RetryEvent)iterator.next();
         // Once the controller is released, the remaining events are skipped.
         if (!session.released) {
            PreparedSession current = session.currentEntry;
            SessionIdentity currentIdentity;
            if (current != null) {
               currentIdentity = current.identity;
            } else {
               currentIdentity = null;
            }

            // An event is reported only while this identity is still current and the load
            // generation matches the session's; otherwise it is dropped.
            if (Intrinsics.areEqual(currentIdentity, identity) && generation == session.generation) {
               reporter.reportReleased(event);
            }
         }
      }

      EngineSnapshot pendingSnapshot = session.pendingSnapshot;
      FirstFrameEvent pendingFrame = session.pendingFrame;
      BackendChangedEvent backendChange = session.pendingBackendChange;
      // The pending events are read before launching, so the coroutine receives the values as they
      // stood at this load.
      BuildersKt.launch(session.controlScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SessionTeardown(session,
              identity, generation, backendChange, pendingSnapshot, pendingFrame, null));

      // The previous entry's engine is released only after the state of this load has been
      // published and teardown scheduled.
      if (previous != null) {
         session.releaseEngineAsync(previous.engine);
      }

      return Unit.INSTANCE;
   }
}
