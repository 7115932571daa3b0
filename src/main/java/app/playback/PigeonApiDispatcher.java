/*
 * A single Function2 class serves as several bound method references, with kind, chosen at
 * construction, picking the target and receiver holding the bound object. Kind 0 forwards a lease
 * attempt and its callback to PlayerLease.activateForLease. Kinds 1 to 3 each send one argument
 * over a Flutter BasicMessageChannel as a one-element list and suspend the calling coroutine until
 * a ReplyResultHandler resumes it. Any other kind handles a player event for a session identity:
 * it throttles network byte reports, stores events for the requested token on the controller, and
 * forwards events for the current entry to the tracker.
 */
package app.playback;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.NoWhenBranchMatchedException;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MessageCodec;
import kotlin.jvm.internal.Intrinsics;
import app.android.protocol.AndroidPlayerFlutterApi;
import app.android.protocol.ReplyResultHandler;
import app.android.protocol.AndroidDrmExchangeId;
import app.android.protocol.AndroidDrmLicenseRequest;
import app.android.protocol.Metrics;
import app.android.protocol.PlaybackStatus;
import app.android.protocol.AndroidProtectedViewAck;

/** Bound function references; the kind selects which target is invoked. */
public final class PigeonApiDispatcher extends FunctionReferenceImpl implements Function2 {
    public final int kind;

    /**
     * The first six arguments go to FunctionReferenceImpl; kind alone decides which branch invoke
     * takes.
     */
    public PigeonApiDispatcher(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // Each branch casts first and second to its own types, so a dispatcher built with one kind
        // must get only that kind's arguments, or a ClassCastException follows.
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter((YlLeaseAttempt) first, "p0");
                Intrinsics.checkNotNullParameter((Function1) second, "p1");
                {
                    PlayerLease state = (PlayerLease) this.receiver;
                    // The lease attempt and its result callback go to the key request's
                    // activateForLease.
                    return state.activateForLease((YlLeaseAttempt) first, (Function1) second);
                }

            case 1:
                {
                    AndroidPlayerFlutterApi api = (AndroidPlayerFlutterApi) this.receiver;
                    String channelSuffix = api.messageChannelSuffix;
                    // A non-empty suffix is added after a dot, so a suffix of "a" gives
                    // ...exchangeLicense.a, while an empty suffix leaves the base name.
                    String suffix = channelSuffix.length() > 0 ? ".".concat(channelSuffix) : "";
                    // Wraps the caller's intercepted continuation in a cancellable one, and
                    // initCancellability runs before it is handed to the reply handler, so
                    // cancelling the caller's job can reach it.
                    CancellableContinuationImpl pending = new CancellableContinuationImpl(IntrinsicsKt.intercepted((Continuation) second), 1);
                    pending.initCancellability();
                    String channelName = "dev.flutter.pigeon.yl_player_android.AndroidDrmFlutterApi.exchangeLicense" + suffix;
                    // The codec comes from a lazy delegate that every channel of this API shares,
                    // and the handler resumes pending once the reply arrives.
                    new BasicMessageChannel(api.binaryMessenger, channelName, (MessageCodec) AndroidPlayerFlutterApi.codec$delegate.getValue())
                            .send(CollectionsKt.listOf((AndroidDrmLicenseRequest) first), new ReplyResultHandler(pending, channelName, 1));
                    // Returns COROUTINE_SUSPENDED while no reply has arrived, and otherwise the
                    // reply value itself.
                    return pending.getResult();
                }

            case 2:
                {
                    AndroidPlayerFlutterApi api = (AndroidPlayerFlutterApi) this.receiver;
                    String channelSuffix = api.messageChannelSuffix;
                    String suffix = channelSuffix.length() > 0 ? ".".concat(channelSuffix) : "";
                    CancellableContinuationImpl pending = new CancellableContinuationImpl(IntrinsicsKt.intercepted((Continuation) second), 1);
                    pending.initCancellability();
                    String channelName = "dev.flutter.pigeon.yl_player_android.AndroidDrmFlutterApi.cancelLicense" + suffix;
                    new BasicMessageChannel(api.binaryMessenger, channelName, (MessageCodec) AndroidPlayerFlutterApi.codec$delegate.getValue())
                            .send(CollectionsKt.listOf((AndroidDrmExchangeId) first), new ReplyResultHandler(pending, channelName, 0));
                    Object outcome = pending.getResult();
                    // The reply value is dropped: a call that has already resumed yields Unit,
                    // while the suspended marker passes up so the caller waits.
                    return outcome != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : outcome;
                }

            case 3:
                {
                    AndroidPlayerFlutterApi api = (AndroidPlayerFlutterApi) this.receiver;
                    String channelSuffix = api.messageChannelSuffix;
                    String suffix = channelSuffix.length() > 0 ? ".".concat(channelSuffix) : "";
                    CancellableContinuationImpl pending = new CancellableContinuationImpl(IntrinsicsKt.intercepted((Continuation) second), 1);
                    pending.initCancellability();
                    String channelName = "dev.flutter.pigeon.yl_player_android.AndroidDrmFlutterApi.onProtectedFrame" + suffix;
                    new BasicMessageChannel(api.binaryMessenger, channelName, (MessageCodec) AndroidPlayerFlutterApi.codec$delegate.getValue())
                            .send(CollectionsKt.listOf((AndroidProtectedViewAck) first), new ReplyResultHandler(pending, channelName, 2));
                    // Same as the cancel branch, where an already resumed call yields Unit and
                    // otherwise the caller suspends.
                    Object outcome = pending.getResult();
                    return outcome != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : outcome;
                }

            default:
                Intrinsics.checkNotNullParameter((SessionIdentity) first, "p0");
                Intrinsics.checkNotNullParameter((Marker) second, "p1");
                {
                    PlayerController session = (PlayerController) receiver;
                    VideoSurface surface = session.surface;
                    SessionTracker tracker = session.tracker;

                    // A released controller ignores every event, and the method still returns
                    // Unit.
                    if (!session.released) {
                        Metrics metrics = null;
                        // Only snapshots and ticks carry metrics; every other event type skips the
                        // byte report.
                        if (second instanceof Snapshot)
                            metrics = ((Snapshot) second).value.metrics;
                        else if (second instanceof Tick)
                            metrics = ((Tick) second).metrics;

                        // The report applies when the event belongs to the requested token, or,
                        // when no token is requested, to the current entry.
                        if (metrics != null && (Intrinsics.areEqual(session.requestedToken, first)
                                || session.requestedToken == null
                                && Intrinsics.areEqual(session.currentEntry != null ? session.currentEntry.identity : null, first))) {
                            // Position updates for the same token are sent at most once a second.
                            long now = System.nanoTime() / 1_000_000L;
                            // Sends when the token changed or when at least 1000 ms have passed
                            // since the last send; with the last send at 5000 ms, an event at 5600
                            // is dropped and one at 6000 is sent. nanoTime gives monotonic time,
                            // so wall-clock changes do not affect the window.
                            if (!Intrinsics.areEqual(session.pendingToken, first) || (now - session.lastPositionUpdate) >= 1_000L) {
                                // The token and timestamp update even when there is no listener or
                                // bytesRead is null, so the one-second window restarts anyway.
                                session.pendingToken = (SessionIdentity) first;
                                session.lastPositionUpdate = now;
                                AsyncRequestQueue listener = session.events;
                                if (listener != null && metrics.bytesRead != null)
                                    listener.enqueue(new NetworkBytesEvent(listener, ((SessionIdentity) first).loadRequestId, metrics.bytesRead, null, 0));
                            }
                        }

                        // Events for the requested token are held on the controller rather than
                        // reported: a snapshot replaces the pending one, a retry event is
                        // appended, and a failure becomes lastError.
                        if (Intrinsics.areEqual(session.requestedToken, first)) {
                            if (second instanceof Snapshot)
                                session.pendingSnapshot = ((Snapshot) second).value;
                            else if (second instanceof FirstFrameEvent) {
                                OutputToken output = ((FirstFrameEvent) second).output;
                                PlayerEngine engine = session.secondaryEngine;
                                OutputToken expected = engine != null ? engine.getAudioSink() : null;
                                // Falls back to the surface's output when there is no secondary
                                // engine or it has no audio sink; a first frame from any other
                                // output is dropped.
                                if (expected == null) expected = surface.getOutput();
                                if (Intrinsics.areEqual(output, expected)) session.pendingFrame = (FirstFrameEvent) second;
                            } else if (second instanceof Failure)
                                session.lastError = new PlayerException(((Failure) second).kind, ((Failure) second).cause);
                            else if (second instanceof RetryEvent)
                                session.pendingRetries.add(second);
                            else if (second instanceof BackendChangedEvent)
                                session.pendingBackendChange = (BackendChangedEvent) second;
                        } else if (Intrinsics.areEqual(session.currentEntry != null ? session.currentEntry.identity : null, first)) {
                            // Current-entry events are reported only while not paused and with no
                            // pending lease request; otherwise only a tracking lease keeps the
                            // latest snapshot.
                            PlayerLease active = session.lease;
                            if (!session.paused && (active != null ? active.pendingRequest : null) == null) {
                                if (second instanceof Snapshot) {
                                    EngineSnapshot snapshot = ((Snapshot) second).value;
                                    tracker.onSnapshot(snapshot);
                                    // A completed playback clears the play request and gives up
                                    // audio focus.
                                    if (snapshot.status == PlaybackStatus.COMPLETED) {
                                        session.playRequested = false;
                                        session.releaseAudioFocus();
                                    }
                                } else if (second instanceof Tick)
                                    tracker.applyTrackInfo(((Tick) second).timeline, ((Tick) second).metrics);
                                else if (second instanceof FirstFrameEvent) {
                                    // First-frame events are ignored while the controller is
                                    // restarting.
                                    if (!session.restarting) {
                                        OutputToken output = ((FirstFrameEvent) second).output;
                                        // Prefers the current entry's engine sink and falls back
                                        // to the surface output, the same rule as the
                                        // requested-token branch.
                                        OutputToken expected = session.currentEntry != null ? session.currentEntry.engine.getAudioSink() : null;
                                        if (expected == null) expected = surface.getOutput();
                                        if (Intrinsics.areEqual(output, expected)) {
                                            tracker.lastOutput = output;
                                            tracker.reportOutput(output, ((FirstFrameEvent) second).occurredAtMs);
                                        }
                                    }
                                } else if (second instanceof Failure) {
                                    // Audio focus is released before the error is reported.
                                    session.releaseAudioFocus();
                                    tracker.reportError(((Failure) second).kind, ((Failure) second).cause);
                                } else if (second instanceof RetryEvent)
                                    tracker.reportReleased((RetryEvent) second);
                                else if (second instanceof BackendChangedEvent)
                                    tracker.reportEventLog((BackendChangedEvent) second);
                                else
                                    throw new NoWhenBranchMatchedException();
                            } else if (active != null && active.tracking && second instanceof Snapshot)
                                active.lastSnapshot = ((Snapshot) second).value;
                        }
                    }

                    // Every path through the event branch ends here, including events that were
                    // ignored.
                    return Unit.INSTANCE;
                }
        }
    }
}
