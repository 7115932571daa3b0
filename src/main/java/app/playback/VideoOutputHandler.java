/*
 * Applies a period's video geometry and coverage to a PlaybackSession, or queues or drops them. A
 * null period clears the queue, and it also clears the current values when a manifest state
 * exists. A period ahead of the playing one is queued in pendingPeriodGeometry and a period behind
 * it is dropped. The playing period, or any period while the timeline is empty, is applied and
 * published. Nothing happens once the session is disposed, detached or has snapshots muted.
 */
package app.playback;

import app.android.protocol.VideoGeometryMessage;

import java.util.LinkedHashMap;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** PlaybackSession.onVideoOutput as a function: a period's video geometry and coverage, applied now or queued until the period plays. */
public final class VideoOutputHandler extends FunctionReferenceImpl implements Function3 {
    @Override
    public final Object invoke(Object periodUid, Object second, Object third) {
        VideoGeometryMessage geometry = (VideoGeometryMessage) second;
        VideoCoverage coverage = (VideoCoverage) third;
        PlaybackSession playbackSession = (PlaybackSession) this.receiver;
        LinkedHashMap pending = playbackSession.pendingPeriodGeometry;
        if (!playbackSession.disposed && !playbackSession.detached && !playbackSession.snapshotsMuted) {
            if (periodUid == null) {
                pending.clear();
                if (playbackSession.manifestState != null) {
                    playbackSession.periodGeometry = null;
                    playbackSession.periodCoverage = null;
                    playbackSession.publishSnapshot();
                }
            } else {
                ExoPlayer exoPlayer = playbackSession.player;
                if (exoPlayer == null) {
                    // An unset player fails as a Kotlin lateinit access would, with
                    // UninitializedPropertyAccessException.
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                Timeline timeline = exoPlayer.getCurrentTimeline();
                Intrinsics.checkNotNullExpressionValue(timeline, "getCurrentTimeline(...)");
                if (!timeline.isEmpty()) {
                    // getIndexOfPeriod returns C.INDEX_UNSET, which is -1, for a period not in the
                    // timeline. That is below any real current index, so the period is dropped.
                    int periodIndex = timeline.getIndexOfPeriod(periodUid);
                    ExoPlayer currentPlayer = playbackSession.player;
                    if (currentPlayer == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    if (periodIndex != currentPlayer.getCurrentPeriodIndex()) {
                        ExoPlayer latestPlayer = playbackSession.player;
                        if (latestPlayer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                            throw null;
                        }
                        // Only later periods are queued, keyed by period uid; a second value for
                        // the same period replaces the first.
                        if (periodIndex > latestPlayer.getCurrentPeriodIndex()) {
                            pending.put(periodUid, new Pair(geometry, coverage));
                        }
                        return Unit.INSTANCE;
                    }
                }
                // Any queued entry for this period is superseded by the values applied now.
                pending.remove(periodUid);
                playbackSession.periodGeometry = geometry;
                playbackSession.periodCoverage = coverage;
                playbackSession.publishSnapshot();
            }
        }
        return Unit.INSTANCE;
    }

    public VideoOutputHandler(int arity, Object receiver, Class owner, String name, String signature, int flags, int extra) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
