// Stand-in for Media3's androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection: picks the highest
// bitrate track that fits the bandwidth estimate (no buffer-based switching).
package androidx.media3.exoplayer.trackselection;

import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

public class AdaptiveTrackSelection extends BaseTrackSelection {
    public static final float DEFAULT_BANDWIDTH_FRACTION = 0.7f;

    /** Creates adaptive selections for multi-track definitions and fixed ones otherwise. */
    public static class Factory implements ExoTrackSelection.Factory {
        private final float bandwidthFraction;

        public Factory() {
            this(DEFAULT_BANDWIDTH_FRACTION);
        }

        public Factory(float bandwidthFraction) {
            this.bandwidthFraction = bandwidthFraction;
        }

        @Override
        public final ExoTrackSelection[] createTrackSelections(@Nullable Definition[] definitions, BandwidthMeter bandwidthMeter,
                                                               MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline) {
            ExoTrackSelection[] selections = new ExoTrackSelection[definitions == null ? 0 : definitions.length];
            for (int i = 0; i < selections.length; i++) {
                Definition definition = definitions[i];
                if (definition == null || definition.tracks.length == 0) continue;
                selections[i] = definition.tracks.length == 1
                        ? new FixedTrackSelection(definition.group, definition.tracks[0], definition.type)
                        : new AdaptiveTrackSelection(definition.group, definition.tracks, definition.type, bandwidthMeter, bandwidthFraction);
            }
            return selections;
        }
    }

    private final BandwidthMeter bandwidthMeter;
    private final float bandwidthFraction;
    private float playbackSpeed = 1f;
    private int selectedIndex;
    private int reason;

    protected AdaptiveTrackSelection(TrackGroup group, int[] tracks, int type, BandwidthMeter bandwidthMeter, float bandwidthFraction) {
        super(group, tracks, type);
        this.bandwidthMeter = bandwidthMeter;
        this.bandwidthFraction = bandwidthFraction;
        // The track is chosen once, at construction, from the bandwidth estimate alone. Nothing
        // here revisits that choice. Media3's class updates its selection as playback goes on and
        // also weighs buffered duration and minimum switch durations.
        this.selectedIndex = determineIdealSelectedIndex();
        this.reason = C.SELECTION_REASON_INITIAL;
    }

    @Override
    public void onPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    @Override public int getSelectedIndex() { return selectedIndex; }

    private int determineIdealSelectedIndex() {
        long effectiveBitrate = (long) (bandwidthMeter.getBitrateEstimate() * bandwidthFraction / playbackSpeed);
        long nowMs = SystemClock.elapsedRealtime();
        int lowestBitrateAllowedIndex = 0;
        for (int i = 0; i < length; i++) {
            if (isTrackExcluded(i, nowMs)) continue;
            Format format = getFormat(i);
            if (format.bitrate <= effectiveBitrate) return i;
            lowestBitrateAllowedIndex = i;
        }
        return lowestBitrateAllowedIndex;
    }
}
