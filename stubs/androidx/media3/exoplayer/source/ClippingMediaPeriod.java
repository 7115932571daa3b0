// Stand-in for Media3's androidx.media3.exoplayer.source.ClippingMediaPeriod: a child period seen only between a
// start and an end position (in period time).
package androidx.media3.exoplayer.source;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.LoadingInfo;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import java.io.IOException;

public final class ClippingMediaPeriod implements MediaPeriod, MediaPeriod.Callback {
    public final MediaPeriod mediaPeriod;
    @Nullable private MediaPeriod.Callback callback;
    long startUs;
    long endUs;

    /**
     * enableInitialDiscontinuity is ignored in this stub; Media3 uses it to report an initial
     * discontinuity at the clip start.
     */
    public ClippingMediaPeriod(MediaPeriod mediaPeriod, boolean enableInitialDiscontinuity, long startUs, long endUs) {
        this.mediaPeriod = mediaPeriod;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    public void updateClipping(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }

    private long clamp(long positionUs) {
        long clamped = Math.max(positionUs, startUs);
        return endUs == C.TIME_END_OF_SOURCE ? clamped : Math.min(clamped, endUs);
    }

    @Override
    public void prepare(Callback callback, long positionUs) {
        this.callback = callback;
        mediaPeriod.prepare(this, clamp(positionUs));
    }

    @Override public void maybeThrowPrepareError() throws IOException { mediaPeriod.maybeThrowPrepareError(); }
    @Override public TrackGroupArray getTrackGroups() { return mediaPeriod.getTrackGroups(); }

    @Override
    public long selectTracks(@Nullable ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags,
                             @Nullable SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        SampleStream[] childStreams = new SampleStream[streams.length];
        for (int i = 0; i < streams.length; i++) {
            childStreams[i] = streams[i] instanceof ClippingSampleStream ? ((ClippingSampleStream) streams[i]).childStream : streams[i];
        }
        long position = mediaPeriod.selectTracks(selections, mayRetainStreamFlags, childStreams, streamResetFlags, clamp(positionUs));
        for (int i = 0; i < streams.length; i++) {
            if (childStreams[i] == null) {
                streams[i] = null;
            } else if (!(streams[i] instanceof ClippingSampleStream) || ((ClippingSampleStream) streams[i]).childStream != childStreams[i]) {
                streams[i] = new ClippingSampleStream(childStreams[i]);
            }
        }
        return clamp(position);
    }

    @Override public void discardBuffer(long positionUs, boolean toKeyframe) { mediaPeriod.discardBuffer(positionUs, toKeyframe); }
    @Override public void reevaluateBuffer(long positionUs) { mediaPeriod.reevaluateBuffer(positionUs); }

    @Override
    public long readDiscontinuity() {
        long discontinuityUs = mediaPeriod.readDiscontinuity();
        // This stub only clamps the child's discontinuity and never reports a pending initial
        // discontinuity, as Media3 does after preparing a clip that starts past zero.
        return discontinuityUs == C.TIME_UNSET ? C.TIME_UNSET : clamp(discontinuityUs);
    }

    @Override
    public long getBufferedPositionUs() {
        long bufferedPositionUs = mediaPeriod.getBufferedPositionUs();
        if (bufferedPositionUs == C.TIME_END_OF_SOURCE || (endUs != C.TIME_END_OF_SOURCE && bufferedPositionUs >= endUs)) {
            return C.TIME_END_OF_SOURCE;
        }
        return bufferedPositionUs;
    }

    @Override public long seekToUs(long positionUs) { return clamp(mediaPeriod.seekToUs(clamp(positionUs))); }

    @Override
    public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        // At other positions this stub clamps the child's result; Media3 instead narrows the seek
        // parameters' tolerances so the child stays within the clip.
        if (positionUs == startUs) return startUs;
        return clamp(mediaPeriod.getAdjustedSeekPositionUs(clamp(positionUs), seekParameters));
    }

    @Override
    public long getNextLoadPositionUs() {
        long nextLoadPositionUs = mediaPeriod.getNextLoadPositionUs();
        if (nextLoadPositionUs == C.TIME_END_OF_SOURCE || (endUs != C.TIME_END_OF_SOURCE && nextLoadPositionUs >= endUs)) {
            return C.TIME_END_OF_SOURCE;
        }
        return nextLoadPositionUs;
    }

    @Override public boolean continueLoading(LoadingInfo loadingInfo) { return mediaPeriod.continueLoading(loadingInfo); }
    @Override public boolean isLoading() { return mediaPeriod.isLoading(); }

    @Override
    public void onPrepared(MediaPeriod mediaPeriod) {
        if (callback != null) callback.onPrepared(this);
    }

    @Override
    public void onContinueLoadingRequested(MediaPeriod source) {
        if (callback != null) callback.onContinueLoadingRequested(this);
    }

    /** Ends the child's stream at the clip end. */
    private final class ClippingSampleStream implements SampleStream {
        final SampleStream childStream;

        ClippingSampleStream(SampleStream childStream) {
            this.childStream = childStream;
        }

        @Override public boolean isReady() { return childStream.isReady(); }
        @Override public void maybeThrowError() throws IOException { childStream.maybeThrowError(); }

        @Override
        public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
            int result = childStream.readData(formatHolder, buffer, readFlags);
            // Unlike Media3, this stream keeps no record that it already sent end of stream, so a
            // later read goes to the child again. It also does not end the stream when the child
            // reads nothing and is buffered to its end.
            if (result == C.RESULT_BUFFER_READ && endUs != C.TIME_END_OF_SOURCE && !buffer.isEndOfStream() && buffer.timeUs >= endUs) {
                buffer.clear();
                buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
            }
            return result;
        }

        @Override public int skipData(long positionUs) { return childStream.skipData(positionUs); }
    }
}
