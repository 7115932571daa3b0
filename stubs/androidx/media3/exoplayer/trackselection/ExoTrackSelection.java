// Stand-in for Media3's androidx.media3.exoplayer.trackselection.ExoTrackSelection (+ Definition, Factory).
package androidx.media3.exoplayer.trackselection;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

/**
 * Declares only part of Media3's ExoTrackSelection, which also has methods such as
 * updateSelectedTrack, getSelectionReason and evaluateQueueSize that this stub lacks.
 */
public interface ExoTrackSelection extends TrackSelection {
    /** A group and the indices of the tracks selected from it. */
    final class Definition {
        public final TrackGroup group;
        public final int[] tracks;
        public final int type;

        public Definition(TrackGroup group, int... tracks) {
            this(group, tracks, TrackSelection.TYPE_UNSET);
        }

        public Definition(TrackGroup group, int[] tracks, int type) {
            this.group = group;
            this.tracks = tracks;
            this.type = type;
        }
    }

    /** Creates selections from definitions. */
    interface Factory {
        @Nullable
        ExoTrackSelection[] createTrackSelections(@Nullable Definition[] definitions, BandwidthMeter bandwidthMeter,
                                                  MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline);
    }

    void enable();

    void disable();

    Format getSelectedFormat();

    int getSelectedIndex();

    void onPlaybackSpeed(float playbackSpeed);

    default void onPlayWhenReadyChanged(boolean playWhenReady) {}

    boolean isTrackExcluded(int index, long nowMs);
}
