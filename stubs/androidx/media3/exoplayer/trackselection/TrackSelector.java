// Stand-in for Media3's androidx.media3.exoplayer.trackselection.TrackSelector.
package androidx.media3.exoplayer.trackselection;

import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

public abstract class TrackSelector {
    /** Told when the selections must be made again. */
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    /** Creates track selectors. */
    public interface Factory {
    }

    @Nullable private InvalidationListener listener;
    @Nullable private BandwidthMeter bandwidthMeter;

    public void init(InvalidationListener listener, BandwidthMeter bandwidthMeter) {
        this.listener = listener;
        this.bandwidthMeter = bandwidthMeter;
    }

    public void release() {
        listener = null;
        bandwidthMeter = null;
    }

    public abstract TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray trackGroups,
                                                     MediaSource.MediaPeriodId periodId, Timeline timeline)
            throws ExoPlaybackException;

    public abstract void onSelectionActivated(@Nullable Object info);

    public TrackSelectionParameters getParameters() {
        return TrackSelectionParameters.DEFAULT;
    }

    /**
     * Like Media3 this base version does nothing, but Media3 adds isSetParametersSupported to
     * report that, which this stub lacks.
     */
    public void setParameters(TrackSelectionParameters parameters) {}

    public void setAudioAttributes(AudioAttributes audioAttributes) {}

    protected final void invalidate() {
        if (listener != null) listener.onTrackSelectionsInvalidated();
    }

    protected final BandwidthMeter getBandwidthMeter() {
        if (bandwidthMeter == null) throw new IllegalStateException();
        return bandwidthMeter;
    }
}
