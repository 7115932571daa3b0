// Stand-in for Media3's androidx.media3.exoplayer.LoadControl (+ Parameters).
package androidx.media3.exoplayer;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.Allocator;

public interface LoadControl {
    /** What a load-control decision is based on. */
    final class Parameters {
        public final PlayerId playerId;
        public final Timeline timeline;
        public final MediaSource.MediaPeriodId mediaPeriodId;
        public final long playbackPositionUs;
        public final long bufferedDurationUs;
        public final float playbackSpeed;
        public final boolean playWhenReady;
        public final boolean rebuffering;
        public final long targetLiveOffsetUs;
        public final long lastRebufferRealtimeMs;

        public Parameters(PlayerId playerId, Timeline timeline, MediaSource.MediaPeriodId mediaPeriodId, long playbackPositionUs,
                          long bufferedDurationUs, float playbackSpeed, boolean playWhenReady, boolean rebuffering,
                          long targetLiveOffsetUs, long lastRebufferRealtimeMs) {
            this.playerId = playerId;
            this.timeline = timeline;
            this.mediaPeriodId = mediaPeriodId;
            this.playbackPositionUs = playbackPositionUs;
            this.bufferedDurationUs = bufferedDurationUs;
            this.playbackSpeed = playbackSpeed;
            this.playWhenReady = playWhenReady;
            this.rebuffering = rebuffering;
            this.targetLiveOffsetUs = targetLiveOffsetUs;
            this.lastRebufferRealtimeMs = lastRebufferRealtimeMs;
        }
    }

    default void onPrepared(PlayerId playerId) {}

    default void onTracksSelected(Parameters parameters, TrackGroupArray trackGroups, ExoTrackSelection[] trackSelections) {}

    default void onStopped(PlayerId playerId) {}

    default void onReleased(PlayerId playerId) {}

    /** The allocator; implement this or the PlayerId form (each defaults to the other). */
    default Allocator getAllocator() {
        return getAllocator(PlayerId.UNSET);
    }

    default Allocator getAllocator(PlayerId playerId) {
        return getAllocator();
    }

    default long getBackBufferDurationUs(PlayerId playerId) { return 0; }

    default boolean retainBackBufferFromKeyframe(PlayerId playerId) { return false; }

    boolean shouldContinueLoading(Parameters parameters);

    boolean shouldStartPlayback(Parameters parameters);
}
