/*
 * One Function2 class serving three callbacks chosen by kind. Kinds 0 and 1 take a lease attempt
 * and a completion callback for a PlayerLease: kind 0 forwards them with a session snapshot to
 * request, and kind 1 activates the lease and records the handle in a shared map. Any other kind
 * filters engine events for a RetryingPlaybackSession, rewriting snapshots to carry the
 * controller's video selection and diverting some failures into a recovery launch before calling
 * the controller's listener.
 */
package app.playback;

import app.android.protocol.AndroidDecoderType;
import app.android.protocol.LivePlaybackStateMessage;
import app.android.protocol.Metrics;
import app.android.protocol.PlaybackStatus;
import app.android.protocol.TimelineMessage;
import app.android.protocol.VideoGeometryMessage;
import app.android.protocol.VideoSelectionMessage;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

/** Two-argument callback whose behaviour depends on {@link #kind}: lease attempts or engine events. */
public final class SnapshotHandler implements Function2 {
  public final int kind;
  public final Object receiver;
  public final Object argument;

  public SnapshotHandler(Object receiver, int kind, Object argument) {
    this.kind = kind;
    this.receiver = receiver;
    this.argument = argument;
  }

  @Override
  public final Object invoke(Object first, Object second) {
    int kind = this.kind;
    Object argument = this.argument;
    Object receiver = this.receiver;
    switch (kind) {
      case 0:
        {
          PlayerLease session = (PlayerLease) receiver;
          SessionSnapshot snapshot = (SessionSnapshot) argument;
          YlLeaseAttempt attempt = (YlLeaseAttempt) first;
          Function1 complete = (Function1) second;
          Intrinsics.checkNotNullParameter(attempt, "attempt");
          Intrinsics.checkNotNullParameter(complete, "complete");
          // The snapshot comes from the constructor, not from the caller, so it is fixed when the
          // handler is built.
          Intrinsics.checkNotNullParameter(snapshot, "snapshot");
          return session.request(snapshot, attempt, complete);
        }
      case 1:
        {
          PlayerLease session = (PlayerLease) receiver;
          LinkedHashMap entries = (LinkedHashMap) argument;
          YlLeaseAttempt attempt = (YlLeaseAttempt) first;
          Function1 complete = (Function1) second;
          Function1 completion = complete;
          Intrinsics.checkNotNullParameter(attempt, "attempt");
          // Reuse the active lease only when it belongs to this session and request.
          PlayerLease active = session.owner.lease;
          // active is kept only when it is non-null, has the same spec identity and is this very
          // session; either way the handle then comes from activateForLease.
          if (active == null || !Intrinsics.areEqual(active.spec.identity, session.spec.identity) || active != session) {
            active = null;
          }
          RequestHandle lease;
          if (active != null) {
            lease = session.activateForLease(attempt, completion);
          } else {
            Job job = session.job();
            lease = session.activateForLease(attempt, completion);
          }
          // Records the handle under this session in the caller's map, replacing any earlier
          // handle for it.
          entries.put(session, lease);
          return lease;
        }
      default:
        {
          RetryingPlaybackSession controller = (RetryingPlaybackSession) receiver;
          PlayerEngine session = (PlayerEngine) argument;
          SessionIdentity eventIdentity = (SessionIdentity) first;
          Marker event = (Marker) second;
          Intrinsics.checkNotNullParameter(eventIdentity, "eventIdentity");
          Intrinsics.checkNotNullParameter(event, "event");
          boolean closed = controller.started;
          SessionIdentity identity = controller.identity;
          // Events are dropped when started is set, when they carry another identity, or when they
          // come from an engine other than the current delegate, so a replaced engine publishes
          // nothing through this handler.
          if (!closed && eventIdentity.equals(identity) && session == controller.delegate) {
            Marker forwarded;
            if (event instanceof Snapshot) {
              EngineSnapshot snapshot = ((Snapshot) event).value;
              TimelineMessage timeline = snapshot.timeline;
              // The controller keeps the latest timeline position from each accepted snapshot.
              controller.positionMs = timeline.positionMs;
              VideoSelectionMessage selection = snapshot.videoSelection;
              // While fallback is active, an automatic selection with reason initial and no fixed
              // track does not replace the stored one; every other selection is stored.
              if (!controller.fallbackActive || selection.fixedTrackId != null
                  || !Intrinsics.areEqual(selection.reason, "initial")) {
                controller.videoSelection = selection;
              }
              VideoSelectionMessage videoSelection = controller.videoSelection;
              PlaybackStatus status = snapshot.status;
              VideoGeometryMessage geometry = snapshot.geometry;
              List audioTracks = snapshot.audioTracks;
              List videoTracks = snapshot.videoTracks;
              AndroidDecoderType decoderMode = snapshot.decoderMode;
              String decoderIdentity = snapshot.decoderIdentity;
              Metrics metrics = snapshot.metrics;
              boolean reachedReady = snapshot.reachedReady;
              LivePlaybackStateMessage livePlayback = snapshot.livePlayback;
              Intrinsics.checkNotNullParameter(status, "status");
              Intrinsics.checkNotNullParameter(audioTracks, "audioTracks");
              Intrinsics.checkNotNullParameter(videoTracks, "videoTracks");
              Intrinsics.checkNotNullParameter(decoderMode, "decoderMode");
              Intrinsics.checkNotNullParameter(videoSelection, "videoSelection");
              // Rebuilt field by field so the forwarded snapshot carries the controller's stored
              // selection rather than the engine's.
              EngineSnapshot updated = new EngineSnapshot(status, timeline, geometry, audioTracks, videoTracks,
                  decoderMode, decoderIdentity, metrics, reachedReady, livePlayback, videoSelection);
              forwarded = new Snapshot(updated);
            } else {
              forwarded = event;
            }
            // Failure recovery is considered only without a fixed video track, without a DRM
            // session and with fallback allowed.
            if (event instanceof Failure && controller.videoSelection.fixedTrackId == null
                && controller.delegate.getDrmSession() == null && controller.allowFallback) {
              Set recoverable = PlaybackConstants.KeyRequestClass;
              ErrorKind failure = ((Failure) event).kind;
              boolean preserveSelection = controller.fallbackActive;
              Intrinsics.checkNotNullParameter(failure, "failure");
              // On a failure whose kind is in KeyRequestClass while fallback is not yet active, a
              // RecoveryBlock is launched on the controller scope with the current surface, and
              // the failure is not forwarded, even when no surface is set.
              if (!preserveSelection && PlaybackConstants.KeyRequestClass.contains(failure)) {
                VideoSurface recovery = controller.currentSurface;
                if (recovery != null) {
                  BuildersKt.launch(controller.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RecoveryBlock(controller, recovery, null));
                }
                return Unit.INSTANCE;
              }
            }
            Function2 listener = controller.listener;
            if (listener != null) {
              // The listener receives the controller's identity, which equals the event identity
              // checked above.
              listener.invoke(identity, forwarded);
            }
          }
          return Unit.INSTANCE;
        }
    }
  }
}
