/*
 * Keeps the current state of one playback session and turns engine reports into messages queued on
 * an optional AsyncRequestQueue. Full state goes out through publishState, which raises both
 * startSequence and eventIndex, stores the revised copy and queues it. Event messages (engine
 * change, failure, first frame, retry) raise only eventIndex and carry the current startSequence.
 * onSnapshot chooses between sending nothing, a compact delta through applyTrackInfo, or a full
 * publish. The reporting methods first require a sessionId and no earlier failure; reportError
 * sets finished, after which they do nothing and updateSessionValue throws.
 */
package app.playback;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.android.protocol.AndroidDecoderType;
import app.android.protocol.AndroidRetryScheduledMessage;
import app.android.protocol.AndroidStateDeltaMessage;
import app.android.protocol.AndroidStateMessage;
import app.android.protocol.PlaybackFailedMessage;
import app.android.protocol.EngineChangedMessage;
import app.android.protocol.EngineKind;
import app.android.protocol.ErrorScope;
import app.android.protocol.FailureMessage;
import app.android.protocol.FirstFrameMessage;
import app.android.protocol.LivePlaybackStateMessage;
import app.android.protocol.Metrics;
import app.android.protocol.PlaybackMetrics;
import app.android.protocol.PlaybackStatus;
import app.android.protocol.TimelineMessage;
import app.android.protocol.VideoSelectionMessage;
import errors.FailureReporter;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import java.util.List;

public final class SessionTracker {
    /**
     * Invoked only by reportError to timestamp the failure event; its result is read as a Number
     * and converted to long.
     */
    public final Function0 clock;
    /**
     * May be null; state is still updated then, but no message is queued.
     */
    public AsyncRequestQueue listener;
    public AndroidStateMessage state;
    /**
     * Used to turn a PlayerException plus ErrorScope.SESSION into the FailureMessage carried in
     * state and in failure and retry events.
     */
    public final FailureReporter lock;
    /**
     * Raised only together with eventIndex, by publishState and the delta path of applyTrackInfo;
     * events carry it unchanged.
     */
    public long startSequence;
    public long eventIndex;
    public boolean buffering;
    public boolean outputReported;
    /**
     * Set only by reportError; it makes later reports no-ops, so a failed session stays FAILED.
     */
    public boolean finished;
    public OutputToken lastOutput;
    public SessionTracker(Function0 rtmpAction) {
        this.clock = rtmpAction;
        this.listener = null;
        this.lock = new FailureReporter(14);
        // Built from startSequence and eventIndex, which are still 0 at this point, with no
        // sessionId and IDLE status.
        this.state = createInitialState();
    }
    public final long updateSessionValue(LivePlaybackStateMessage liveState) {
        Intrinsics.checkNotNullParameter(liveState, "value");
        AndroidStateMessage state = this.state;
        // The value is accepted only for a live, unfinished session; otherwise control falls
        // through to the SESSION_STALE throw.
        if (state.sessionId != null && !this.finished && state.timeline.isLive) {
            // Mask 32767 leaves only bit 15 clear, matching the one real argument, liveState, in
            // the last field position.
            publishState(AndroidStateMessage.copy(state, null, null, 0L, 0L, null, null, null, null, null, null, null, null, null, null, null, liveState, 32767));
            return this.state.revision;
        }
        throw new PlayerException(ErrorKind.SESSION_STALE, null);
    }
    public final void reportEventLog(BackendChangedEvent backendChangedEvent) {
        Intrinsics.checkNotNullParameter(backendChangedEvent, "event");
        AndroidStateMessage androidStateMessage = this.state;
        String sessionId = androidStateMessage.sessionId;
        // When the engine is already MANAGED_FALLBACK, the call does nothing, so repeated backend
        // events publish and send only once.
        if (sessionId != null && !this.finished && androidStateMessage.engine != EngineKind.MANAGED_FALLBACK) {
            EngineKind engineKind = EngineKind.MANAGED_FALLBACK;
            publishState(AndroidStateMessage.copy(androidStateMessage, null, null, 0L, 0L, null, null, null, null, null, engineKind, null, null, null, null, null, null, 65023));
            AsyncRequestQueue ticker = this.listener;
            if (ticker != null) {
                // The event is built after publishState, so it follows the published state by one
                // index. For example, from 4 and 4, publish makes them 5 and 5, and this event
                // carries startSequence 5 with index 6.
                EngineChangedMessage engineChangedMessage = new EngineChangedMessage(sessionId, this.startSequence, ++this.eventIndex, backendChangedEvent.occurredAtMs, EngineKind.MEDIA3, engineKind);
                ticker.enqueue(new FlutterEventSuspend(ticker, engineChangedMessage, null, 0));
            }
        }
    }
    public final void reportError(ErrorKind kind, Throwable cause) {
        Intrinsics.checkNotNullParameter(kind, "kind");
        AndroidStateMessage androidStateMessage = this.state;
        String sessionId = androidStateMessage.sessionId;
        if (sessionId != null && !this.finished) {
            // Set before publishing, so this is the last state change the tracker reports; a
            // second error is ignored.
            this.finished = true;
            FailureMessage convert = this.lock.describe(new PlayerException(kind, cause), ErrorScope.SESSION);
            // Mask 57327 clears bits 4 and 13, replacing only status (FAILED) and the failure
            // description.
            publishState(AndroidStateMessage.copy(androidStateMessage, null, null, 0L, 0L, PlaybackStatus.FAILED, null, null, null, null, null, null, null, null, convert, null, null, 57327));
            AsyncRequestQueue ticker = this.listener;
            if (ticker != null) {
                // Unlike the other events, this one takes its time from clock, because no event
                // object supplies one.
                PlaybackFailedMessage entry = new PlaybackFailedMessage(sessionId, this.startSequence, ++this.eventIndex, ((Number) this.clock.invoke()).longValue(), convert);
                ticker.enqueue(new FlutterEventSuspend(ticker, entry, null, 2));
            }
        }
    }
    public final void reportOutput(OutputToken output, long positionMs) {
        Intrinsics.checkNotNullParameter(output, "output");
        AndroidStateMessage androidStateMessage = this.state;
        String sessionId = androidStateMessage.sessionId;
        // First frame is reported at most once per tracker, only for an unfinished session and
        // only when the output says it is ready.
        if (sessionId == null || this.finished || this.outputReported || !output.ready) {
            return;
        }
        // The event is sent only when this output equals lastOutput; any other ready output leaves
        // outputReported false, so a later matching call can still report.
        if (output.equals(this.lastOutput)) {
            this.outputReported = true;
            AsyncRequestQueue ticker = this.listener;
            if (ticker != null) {
                FirstFrameMessage firstFrameMessage = new FirstFrameMessage(this.startSequence, ++this.eventIndex, positionMs, sessionId);
                ticker.enqueue(new FlutterEventSuspend(ticker, firstFrameMessage, null, 1));
            }
        }
    }
    public final AndroidStateMessage createInitialState() {
        long startSequence = this.startSequence;
        long eventIndex = this.eventIndex;
        TimelineMessage timelineMessage = new TimelineMessage(0L, null, 0L, false, false, null, 226);
        VideoSelectionMessage videoSelectionMessage = new VideoSelectionMessage();
        Metrics metrics = new Metrics(null, null, null, null, 8191);
        List emptyList = CollectionsKt.emptyList();
        return new AndroidStateMessage(null, null, startSequence, eventIndex, PlaybackStatus.IDLE, timelineMessage, null, emptyList, emptyList, EngineKind.UNKNOWN, AndroidDecoderType.UNKNOWN, null, metrics, null, videoSelectionMessage, null);
    }
    public final void pause() {
        AndroidStateMessage androidStateMessage = this.state;
        // Already PAUSED or COMPLETED means no publish, so repeated pauses do not raise the
        // counters.
        if (androidStateMessage.sessionId != null && !this.finished && !ArraysKt.asList(new PlaybackStatus[]{PlaybackStatus.COMPLETED, PlaybackStatus.PAUSED}).contains(androidStateMessage.status)) {
            publishState(AndroidStateMessage.copy(androidStateMessage, null, null, 0L, 0L, PlaybackStatus.PAUSED, null, null, null, null, null, null, null, null, null, null, null, 65519));
        }
    }
    public final void publishState(AndroidStateMessage androidStateMessage) {
        this.startSequence++;
        this.eventIndex++;
        // Mask 65523 clears bits 2 and 3, so only the two counters are replaced, with their raised
        // values.
        AndroidStateMessage copy = AndroidStateMessage.copy(androidStateMessage, null, null, this.startSequence, this.eventIndex, null, null, null, null, null, null, null, null, null, null, null, null, 65523);
        this.state = copy;
        AsyncRequestQueue ticker = this.listener;
        if (ticker != null) {
            // The queued copy gets its own lists from toList, so the listener's message does not
            // share list objects with stored state; mask 65151 replaces only audio and video
            // tracks.
            AndroidStateMessage sent = AndroidStateMessage.copy(copy, null, null, 0L, 0L, null, null, null, CollectionsKt.toList(copy.audioTracks), CollectionsKt.toList(copy.videoTracks), null, null, null, null, null, null, null, 65151);
            ticker.enqueue(new FlutterEventSuspend(ticker, sent, null, 4));
        }
    }
    public final void reportReleased(RetryEvent retryEvent) {
        Intrinsics.checkNotNullParameter(retryEvent, "event");
        AndroidStateMessage androidStateMessage = this.state;
        String sessionId = androidStateMessage.sessionId;
        if (sessionId != null && !this.finished) {
            // Always described as a NETWORK_ERROR; state and finished are left untouched, and
            // nothing at all happens without a listener.
            FailureMessage convert = this.lock.describe(new PlayerException(ErrorKind.NETWORK_ERROR, null), ErrorScope.SESSION);
            AsyncRequestQueue ticker = this.listener;
            if (ticker != null) {
                AndroidRetryScheduledMessage androidRetryScheduledMessage = new AndroidRetryScheduledMessage(sessionId, this.startSequence, ++this.eventIndex, retryEvent.occurredAtMs, retryEvent.index, retryEvent.delayMs, convert);
                ticker.enqueue(new FlutterEventSuspend(ticker, androidRetryScheduledMessage, null, 3));
            }
        }
    }
    public final void onSnapshot(EngineSnapshot engineSnapshot) {
        Intrinsics.checkNotNullParameter(engineSnapshot, "snapshot");
        PlaybackStatus playbackStatus = engineSnapshot.status;
        if (this.state.sessionId == null || this.finished) {
            return;
        }
        // Once a snapshot has been ready or playing, buffering stays true for the rest of this
        // tracker.
        if (engineSnapshot.reachedReady || ArraysKt.asList(new PlaybackStatus[]{PlaybackStatus.READY, PlaybackStatus.PLAYING}).contains(playbackStatus)) {
            this.buffering = true;
        }
        // Example: a BUFFERING snapshot before the first ready is reported as LOADING; the same
        // snapshot after ready stays BUFFERING.
        PlaybackStatus reportedStatus = playbackStatus == PlaybackStatus.BUFFERING && !this.buffering ? PlaybackStatus.LOADING : playbackStatus;
        AndroidStateMessage androidStateMessage = this.state;
        TimelineMessage timelineMessage = engineSnapshot.timeline;
        // Mask 8719 keeps sessionId, the second field, both counters, engine and failure, and
        // takes everything else from the snapshot.
        AndroidStateMessage copy = AndroidStateMessage.copy(androidStateMessage, null, null, 0L, 0L, reportedStatus, timelineMessage, engineSnapshot.geometry, CollectionsKt.toList(engineSnapshot.audioTracks), CollectionsKt.toList(engineSnapshot.videoTracks), null, engineSnapshot.decoderMode, engineSnapshot.decoderIdentity, engineSnapshot.metrics, null, engineSnapshot.videoSelection, engineSnapshot.livePlayback, 8719);
        TimelineMessage newTimeline = copy.timeline;
        // An identical snapshot sends nothing and leaves both counters as they were.
        if (copy.equals(this.state)) {
            return;
        }
        AndroidStateMessage current = this.state;
        // The current timeline and metrics are put back into the candidate; if that equals state,
        // the snapshot changed nothing but those two fields.
        AndroidStateMessage withOldProgress = AndroidStateMessage.copy(copy, null, null, 0L, 0L, null, current.timeline, null, null, null, null, null, null, current.metrics, null, null, null, 61407);
        // Only the timeline progress or metrics changed: send a delta instead of the full state.
        if (withOldProgress.equals(this.state) && !isStatsChanged(newTimeline)) {
            // isStatsChanged was just found false, so applyTrackInfo takes its delta path.
            applyTrackInfo(newTimeline, copy.metrics);
            return;
        }
        // Any other change, for example in status, tracks or geometry, sends the full state.
        publishState(copy);
    }
    public final void applyTrackInfo(TimelineMessage timeline, Metrics metrics) {
        String sessionId = this.state.sessionId;
        if (sessionId != null) {
            if(!this.finished) {
                // If a timeline field outside the progress fields changed, a delta cannot carry
                // it, so the full state is published instead.
                if (isStatsChanged(timeline)) {
                    publishState(AndroidStateMessage.copy(this.state, null, null, 0L, 0L, null, timeline, null, null, null, null, null, null, metrics, null, null, null, 61407));
                    return;
                }
                // The old startSequence is kept as the delta's base; for example, 7 makes the
                // delta carry 7 as base and 8 as the new revision.
                long current = this.startSequence++;
                this.eventIndex++;
                // Mask 61395 replaces the counters, timeline and metrics, mirroring publishState's
                // counter update without queueing a full state.
                this.state = AndroidStateMessage.copy(this.state, null, null, this.startSequence, this.eventIndex, null, timeline, null, null, null, null, null, null, metrics, null, null, null, 61395);
                AsyncRequestQueue ticker = this.listener;
                if (ticker != null) {
                    TimelineMessage tl = timeline;
                    // Each metric is paired with a true flag, so the delta marks every metric
                    // value as present.
                    AndroidStateDeltaMessage androidStateDeltaMessage = new AndroidStateDeltaMessage(sessionId, current, this.startSequence, this.eventIndex, tl.positionMs, tl.bufferedPositionMs, true, tl.isAtLiveEdge, true, tl.liveOffsetMs, new PlaybackMetrics(true, metrics.timeToReadyMs, true, metrics.timeToFirstFrameMs, true, metrics.rebufferCount, true, metrics.rebufferDurationMs, true, metrics.droppedFrames, true, metrics.decoderResets, true, metrics.bitrateBps, true, metrics.bufferedAheadMs, true, metrics.liveOffsetMs, true, metrics.liveLatencyMs, true, metrics.reconnectCount, true, metrics.positionMs, true, metrics.bytesRead));
                    ticker.enqueue(new FlutterEventSuspend(ticker, androidStateDeltaMessage, null, 5));
                }
            }
        }
    }
    // True when the timeline differs in anything other than position, buffered position, live edge or live offset.
    public final boolean isStatsChanged(TimelineMessage timeline) {
        TimelineMessage timelineMessage = this.state.timeline;
        // Takes duration, seekable, live and dvrWindow from the new timeline and the progress
        // fields from the current one. For example, a new timeline that differs only in positionMs
        // rebuilds the current one exactly and yields false.
        TimelineMessage timelineMessage2 = new TimelineMessage(timelineMessage.positionMs, timeline.durationMs, timelineMessage.bufferedPositionMs, timeline.isSeekable, timeline.isLive, timelineMessage.isAtLiveEdge, timelineMessage.liveOffsetMs, timeline.dvrWindow);
        return !timelineMessage2.equals(timelineMessage);
    }
}
