/*
 * invoke builds this coroutine body fresh for each delivery, and it never suspends. The steps run
 * in a fixed order: stop if the engine is released, drop stale RTMP events, apply Snapshot
 * geometry, then either hand a FirstFrameEvent to the video output or call the listener. The
 * geometry step does not consume a Snapshot, which then continues to the delivery step.
 */
package app.playback;

import java.util.Locale;
import java.util.Set;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Delivers one playback event for a session; does nothing once the session is closed. For RTMP
 * sources the event is dropped when the session's output no longer carries the expected id.
 * A [Snapshot] first resizes the surface texture and hands its geometry to the video output.
 * A [FirstFrameEvent] goes to the active video output when there is one; every other event is
 * passed to the registered callback.
 */
public final class SessionEventDelivery extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Media3Engine session;
    /**
     * Compared with the current output's sessionId, but only for rtmp and rtmps network sources.
     */
    public final Long expectedStreamId;
    public final Marker target;

    public SessionEventDelivery(Media3Engine playback, Long streamId, Marker marker, Continuation continuation) {
        super(2, continuation);
        session = playback;
        expectedStreamId = streamId;
        target = marker;
    }

    @Override
    public final Object invoke(Object o, Object completion) {
        CoroutineScope scope = (CoroutineScope) o;
        SessionEventDelivery coroutine = (SessionEventDelivery) create(scope, (Continuation) completion);
        coroutine.invokeSuspend(Unit.INSTANCE);
        // The body has no suspension points, so its result is ignored and Unit is returned.
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object o, Continuation continuation) {
        Long id = expectedStreamId;
        Marker marker = this.target;
        return new SessionEventDelivery(this.session, id, marker, continuation);
    }

    @Override
    public final Object invokeSuspend(Object o) {
        ResultKt.throwOnFailure(o);
        Media3Engine playback = this.session;
        // After release nothing runs: no resize, no output hand-off and no listener call.
        if (!playback.released) {
            app.android.protocol.AndroidSourceMessage source = playback.source;
            if (source.kind == app.android.protocol.AndroidSourceKind.NETWORK) {
                Set set = SetsKt.setOf(new String[]{"rtmp", "rtmps"});
                // The scheme is the text before the first colon, or the whole locator when there
                // is no colon, lowercased with Locale.ROOT; for example, RTMPS:live gives rtmps,
                // which matches.
                String scheme = StringsKt.substringBefore(source.locator, ':', source.locator).toLowerCase(Locale.ROOT);
                if (set.contains(scheme)) {
                    PlaybackSession output = playback.playback;
                    Long id;
                    if (output != null) {
                        long sessionId = output.sessionId;
                        id = new Long(sessionId);
                    } else {
                        id = null;
                    }
                    // A missing output gives a null id, which matches only a null
                    // expectedStreamId; an expected id of 7 with a current session of 8 drops the
                    // event.
                    if (!Intrinsics.areEqual(id, expectedStreamId)) {
                        return Unit.INSTANCE;
                    }
                }
            }
            Marker targetMarker = this.target;
            if (targetMarker instanceof Snapshot) {
                VideoSurface surface = playback.surface;
                if (surface != null) {
                    app.android.protocol.VideoGeometryMessage geometry = ((Snapshot) targetMarker).value.geometry;
                    if (geometry != null) {
                        app.android.protocol.AndroidSizeMessage size = geometry.displaySize;
                        int width = (int) size.width;
                        int height = (int) size.height;
                        // Zero or negative sizes and a released surface are skipped, leaving the
                        // buffer size as it was.
                        if (!surface.released && width > 0 && height > 0) {
                            surface.texture.surfaceTexture().setDefaultBufferSize(width, height);
                        }
                    }
                }
                VideoOutputController videoOutput = playback.output;
                if (videoOutput != null) {
                    app.android.protocol.VideoGeometryMessage geometry = ((Snapshot) this.target).value.geometry;
                    // The guard check runs before the released test, so it applies even to a
                    // released output.
                    videoOutput.host.guard.check();
                    if (!videoOutput.released) {
                        // Stored even when null, unlike the surface step above, which skips a
                        // missing geometry.
                        videoOutput.pendingResult = geometry;
                        app.registry.ProtectedViewClaim sessionHandle = videoOutput.claim;
                        if (sessionHandle != null) {
                            SurfaceResizeAction resize = (SurfaceResizeAction) sessionHandle.resizeAction;
                            if (resize != null) {
                                // The resize runs only when the output holds a claim that has a
                                // resize action.
                                resize.invoke();
                            }
                        }
                    }
                }
            }
            Marker targetMarker1 = this.target;
            if (targetMarker1 instanceof FirstFrameEvent) {
                VideoOutputController output = playback.output;
                if (output != null) {
                    // Returning here means a first frame taken by the video output never reaches
                    // the listener; with no output, it falls through to the listener.
                    output.acceptOutput(((FirstFrameEvent) targetMarker1).output, new player.PlaybackAction(playback, 6, targetMarker1));
                    return Unit.INSTANCE;
                }
            }
            Function2 callback = playback.listener;
            if (callback != null) {
                // The listener gets the engine's identity together with the event; with no
                // listener, the event is dropped.
                callback.invoke(playback.identity, targetMarker1);
            }
        }
        return Unit.INSTANCE;
    }
}
