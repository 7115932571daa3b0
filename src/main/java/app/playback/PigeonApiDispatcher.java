package app.playback;

import kotlin.jvm.internal.Intrinsics;
import app.android.protocol.AndroidPlayerFlutterApi;
import app.android.protocol.ChannelReply;
import app.android.protocol.LicenseCancellation;
import app.android.protocol.LicenseExchangeRequest;
import app.android.protocol.Metrics;
import app.android.protocol.PlaybackStatus;
import app.android.protocol.ProtectedFrameEvent;

/** Bound function references; the kind selects which target is invoked. */
public final class PigeonApiDispatcher extends N2.h_2 implements M2.p_2 {
    public final int kind;

    public PigeonApiDispatcher(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags, extraFlags);
        this.kind = kind;
    }

    @Override
    public final Object e(Object first, Object second) {
        // Kind 0 runs a key request, 1 to 3 call the Dart license channels, and any other value
        // routes player events to a session.
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter((OperationScope) first, "p0");
                Intrinsics.checkNotNullParameter((M2.l_2) second, "p1");
                {
                    KeyRequestState state = (KeyRequestState) this.l;
                    // The false argument and a new PrepareMediaSourceStep4 frame are passed on to
                    // execute together with the continuation.
                    return state.execute((M2.l_2) second, false, new PrepareMediaSourceStep4(null, state, state.context));
                }

            case 1:
                {
                    AndroidPlayerFlutterApi api = (AndroidPlayerFlutterApi) this.l;
                    String channelSuffix = api.messageChannelSuffix;
                    // An empty suffix uses the bare channel name; a suffix such as "main" yields
                    // ".main" on the end.
                    String suffix = channelSuffix.length() > 0 ? ".".concat(channelSuffix) : "";
                    X2.l_2 pending = new X2.l_2(1, o3.l_2.N((C2.d_2) second));
                    // The pending continuation is set up before the message is sent, so an
                    // immediate reply can still resume it.
                    pending.s();
                    String channelName = "dev.flutter.pigeon.yl_player_android.AndroidDrmFlutterApi.exchangeLicense" + suffix;
                    new q2.a_2(api.binaryMessenger, channelName, (r2.m_2) AndroidPlayerFlutterApi.codec.a())
                            .i(a.a_2.U((LicenseExchangeRequest) first), new ChannelReply(pending, channelName, 1));
                    // Returns the reply value itself, or the suspend marker while the reply is
                    // still pending.
                    return pending.r();
                }

            case 2:
                {
                    AndroidPlayerFlutterApi api = (AndroidPlayerFlutterApi) this.l;
                    String channelSuffix = api.messageChannelSuffix;
                    String suffix = channelSuffix.length() > 0 ? ".".concat(channelSuffix) : "";
                    X2.l_2 pending = new X2.l_2(1, o3.l_2.N((C2.d_2) second));
                    pending.s();
                    String channelName = "dev.flutter.pigeon.yl_player_android.AndroidDrmFlutterApi.cancelLicense" + suffix;
                    new q2.a_2(api.binaryMessenger, channelName, (r2.m_2) AndroidPlayerFlutterApi.codec.a())
                            .i(a.a_2.U((LicenseCancellation) first), new ChannelReply(pending, channelName, 0));
                    Object outcome = pending.r();
                    // Cancel replies carry no value, so any finished outcome is turned into unit;
                    // the suspend marker passes through.
                    return outcome != D2.a_2.COROUTINE_SUSPENDED ? y2.h_2.a : outcome;
                }

            case 3:
                {
                    AndroidPlayerFlutterApi api = (AndroidPlayerFlutterApi) this.l;
                    String channelSuffix = api.messageChannelSuffix;
                    String suffix = channelSuffix.length() > 0 ? ".".concat(channelSuffix) : "";
                    X2.l_2 pending = new X2.l_2(1, o3.l_2.N((C2.d_2) second));
                    pending.s();
                    String channelName = "dev.flutter.pigeon.yl_player_android.AndroidDrmFlutterApi.onProtectedFrame" + suffix;
                    new q2.a_2(api.binaryMessenger, channelName, (r2.m_2) AndroidPlayerFlutterApi.codec.a())
                            .i(a.a_2.U((ProtectedFrameEvent) first), new ChannelReply(pending, channelName, 2));
                    Object outcome = pending.r();
                    // Like cancel, a finished frame notification returns unit and only the suspend
                    // marker passes through.
                    return outcome != D2.a_2.COROUTINE_SUSPENDED ? y2.h_2.a : outcome;
                }

            default:
                Intrinsics.checkNotNullParameter((PlaybackToken) first, "p0");
                Intrinsics.checkNotNullParameter((PlayerEvent) second, "p1");
                {
                    PlaybackSession2 session = (PlaybackSession2) l;
                    VideoSurface surface = session.surface;
                    SessionTracker tracker = session.eventTracker;

                    // Events that arrive after release are dropped, and the call still returns
                    // unit.
                    if (!session.released) {
                        Metrics metrics = null;
                        if (second instanceof SnapshotEvent)
                            metrics = ((SnapshotEvent) second).value.metrics;
                        else if (second instanceof ProgressEvent)
                            metrics = ((ProgressEvent) second).metrics;

                        // Position comes from the requested token, or from the current entry's
                        // token when none is requested.
                        if (metrics != null && (Intrinsics.areEqual(session.requestedToken, first)
                                || session.requestedToken == null
                                && Intrinsics.areEqual(session.currentEntry != null ? session.currentEntry.identity : null, first))) {
                            // Position updates for the same token are sent at most once a second.
                            long now = System.nanoTime() / 1_000_000L;
                            // A change of token always sends at once; the same token is held back
                            // until 1000 ms pass, e.g. 400 ms then 1500 ms sends only the second.
                            if (!Intrinsics.areEqual(session.pendingToken, first) || (now - session.lastPositionUpdate) >= 1_000L) {
                                session.pendingToken = (PlaybackToken) first;
                                session.lastPositionUpdate = now;
                                PlayerEventListener listener = session.listener;
                                if (listener != null)
                                    listener.dispatch(new PositionUpdateTask(listener, ((PlaybackToken) first).loadRequestId, metrics.positionMs, null, 0));
                            }
                        }

                        // Events for a requested token that is still loading are only recorded on
                        // the session, not sent to the tracker.
                        if (Intrinsics.areEqual(session.requestedToken, first)) {
                            if (second instanceof SnapshotEvent)
                                session.trackSelector = ((SnapshotEvent) second).value;
                            else if (second instanceof FirstFrameEvent) {
                                OutputTarget output = ((FirstFrameEvent) second).output;
                                PlayerEngine engine = session.mediaItem;
                                OutputTarget expected = engine != null ? engine.getAudioSink() : null;
                                // With no engine audio sink the surface output is expected, and a
                                // first frame counts only when it matches that output.
                                if (expected == null) expected = surface.getOutput();
                                if (Intrinsics.areEqual(output, expected)) session.tracker = (FirstFrameEvent) second;
                            } else if (second instanceof Failure)
                                session.lastException = new LeaseException(((Failure) second).kind, ((Failure) second).cause);
                            else if (second instanceof RetryEvent)
                                session.queue.add(second);
                            else if (second instanceof BackendChangedEvent)
                                session.mediaSource = (BackendChangedEvent) second;
                        } else if (Intrinsics.areEqual(session.currentEntry != null ? session.currentEntry.identity : null, first)) {
                            KeyRequestState active = session.activeSession;
                            // Tracker updates wait while paused or while a key request is pending;
                            // a tracking key request keeps only the latest snapshot.
                            if (!session.paused && (active != null ? active.pendingRequest : null) == null) {
                                if (second instanceof SnapshotEvent) {
                                    EngineSnapshot snapshot = ((SnapshotEvent) second).value;
                                    tracker.onSnapshot(snapshot);
                                    // Completion clears started and gives up focus, so a later
                                    // play must start again.
                                    if (snapshot.status == PlaybackStatus.COMPLETED) {
                                        session.started = false;
                                        session.releaseFocus();
                                    }
                                } else if (second instanceof ProgressEvent)
                                    tracker.onProgress(((ProgressEvent) second).timeline, ((ProgressEvent) second).metrics);
                                else if (second instanceof FirstFrameEvent) {
                                    // First frames are ignored during a restart, so a stale frame
                                    // cannot mark the new output as shown.
                                    if (!session.restarting) {
                                        OutputTarget output = ((FirstFrameEvent) second).output;
                                        OutputTarget expected = session.currentEntry != null ? session.currentEntry.engine.getAudioSink() : null;
                                        if (expected == null) expected = surface.getOutput();
                                        if (Intrinsics.areEqual(output, expected)) {
                                            tracker.output = output;
                                            tracker.onFirstFrame(output, ((FirstFrameEvent) second).occurredAtMs);
                                        }
                                    }
                                } else if (second instanceof Failure) {
                                    // Focus is given up before the tracker hears of the failure.
                                    session.releaseFocus();
                                    tracker.onFailure(((Failure) second).kind, ((Failure) second).cause);
                                } else if (second instanceof RetryEvent)
                                    tracker.onRetry((RetryEvent) second);
                                else if (second instanceof BackendChangedEvent)
                                    tracker.onBackendChanged((BackendChangedEvent) second);
                                else
                                    throw new D1.M_2();
                            } else if (active != null && active.tracking && second instanceof SnapshotEvent)
                                active.lastSnapshot = ((SnapshotEvent) second).value;
                        }
                    }

                    return y2.h_2.a;
                }
        }
    }
}
