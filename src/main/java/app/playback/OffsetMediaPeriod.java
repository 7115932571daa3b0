/*
 * Sits between a Media3 caller and an inner period. prepare, selectTracks and seekToUs pass
 * positions down shifted and clamped, then hand the caller's own value back.
 * getAdjustedSeekPositionUs returns its input, and readDiscontinuity always reports no
 * discontinuity. Every other call forwards its arguments or result unchanged.
 */
package app.playback;

import androidx.media3.exoplayer.LoadingInfo;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.SampleStream;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

/**
 * Wraps a media period: positions passed down to it are shifted back by [offsetUs], clamped at
 * zero, while the caller's positions are returned unchanged.
 */
public final class OffsetMediaPeriod implements MediaPeriod {
    public final MediaPeriod mediaPeriod;
    /**
     * Subtracted from each position given to the inner period; clamping keeps the result at zero
     * or above.
     */
    public final long offsetUs;

    public OffsetMediaPeriod(MediaPeriod mediaPeriod, long offsetUs) {
        this.mediaPeriod = mediaPeriod;
        this.offsetUs = offsetUs;
    }

    @Override
    public final long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        // The request comes back untouched and the inner period is not asked, so seek parameters
        // never move a seek to a nearby sync point.
        return positionUs;
    }

    @Override
    public final boolean isLoading() {
        return this.mediaPeriod.isLoading();
    }

    @Override
    public final long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        long adjusted = positionUs - this.offsetUs;
        // With offsetUs 5000000, position 8000000 becomes 3000000, and position 3000000 would be
        // -2000000, which is clamped to 0.
        long clamped = adjusted < 0L ? 0L : adjusted;
        this.mediaPeriod.selectTracks(selections, mayRetainStreamFlags, streams, streamResetFlags, clamped);
        // The inner call's return value is dropped; the caller gets back the position it passed.
        return positionUs;
    }

    @Override
    public final long getBufferedPositionUs() {
        return this.mediaPeriod.getBufferedPositionUs();
    }

    @Override
    public final long readDiscontinuity() {
        this.mediaPeriod.readDiscontinuity();
        // The inner discontinuity is still read, then replaced by Media3's C.TIME_UNSET value, so
        // no discontinuity is reported upward.
        return -9223372036854775807L;
    }

    @Override
    public final TrackGroupArray getTrackGroups() {
        TrackGroupArray groups = this.mediaPeriod.getTrackGroups();
        return groups;
    }

    @Override
    public final long getNextLoadPositionUs() {
        return this.mediaPeriod.getNextLoadPositionUs();
    }

    @Override
    public final boolean continueLoading(LoadingInfo loadingInfo) {
        return this.mediaPeriod.continueLoading(loadingInfo);
    }

    @Override
    public final void maybeThrowPrepareError() throws java.io.IOException {
        this.mediaPeriod.maybeThrowPrepareError();
    }

    @Override
    public final void discardBuffer(long positionUs, boolean toKeyframe) {
        this.mediaPeriod.discardBuffer(positionUs, toKeyframe);
    }

    @Override
    public final long seekToUs(long positionUs) {
        long adjusted = positionUs - this.offsetUs;
        long clamped = adjusted < 0L ? 0L : adjusted;
        this.mediaPeriod.seekToUs(clamped);
        return positionUs;
    }

    @Override
    public final void prepare(MediaPeriod.Callback callback, long positionUs) {
        // The inner period is prepared with a relay built from the caller's callback and this
        // wrapper, not with the callback itself.
        PeriodCallbackRelay sink = new PeriodCallbackRelay(callback, this);
        long adjusted = positionUs - this.offsetUs;
        long clamped = adjusted < 0L ? 0L : adjusted;
        this.mediaPeriod.prepare(sink, clamped);
    }

    @Override
    public final void reevaluateBuffer(long positionUs) {
        this.mediaPeriod.reevaluateBuffer(positionUs);
    }
}
