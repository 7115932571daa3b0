// Stand-in for Media3's androidx.media3.exoplayer.source.SilenceMediaSource (+ Factory): a seekable period of
// 16-bit stereo 44.1 kHz silence of a given duration.
package androidx.media3.exoplayer.source;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackGroup;
import androidx.media3.datasource.TransferListener;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.LoadingInfo;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.Allocator;

public final class SilenceMediaSource extends BaseMediaSource {

    /** Builds silence sources. */
    public static final class Factory {
        private long durationUs;
        @Nullable private Object tag;

        public Factory setDurationUs(long durationUs) {
            this.durationUs = durationUs;
            return this;
        }

        public Factory setTag(@Nullable Object tag) {
            this.tag = tag;
            return this;
        }

        public SilenceMediaSource createMediaSource() {
            if (durationUs <= 0) throw new IllegalStateException();
            return new SilenceMediaSource(durationUs, MEDIA_ITEM.buildUpon().setTag(tag).build());
        }
    }

    private static final int SAMPLE_RATE_HZ = 44100;
    private static final int PCM_ENCODING = C.ENCODING_PCM_16BIT;
    private static final int CHANNEL_COUNT = 2;
    private static final Format FORMAT = new Format.Builder().setSampleMimeType(MimeTypes.AUDIO_RAW)
            .setChannelCount(CHANNEL_COUNT).setSampleRate(SAMPLE_RATE_HZ).setPcmEncoding(PCM_ENCODING).build();
    private static final MediaItem MEDIA_ITEM = new MediaItem.Builder().setMediaId("SilenceMediaSource")
            .setUri(Uri.EMPTY).setMimeType(FORMAT.sampleMimeType).build();
    private static final TrackGroupArray TRACKS = new TrackGroupArray(new TrackGroup(FORMAT));

    private final long durationUs;
    private MediaItem mediaItem;

    public SilenceMediaSource(long durationUs) {
        this(durationUs, MEDIA_ITEM);
    }

    private SilenceMediaSource(long durationUs, MediaItem mediaItem) {
        if (durationUs < 0) throw new IllegalArgumentException();
        this.durationUs = durationUs;
        this.mediaItem = mediaItem;
    }

    @Override
    protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        refreshSourceInfo(new SinglePeriodTimeline(durationUs, true, false, false, null, getMediaItem()));
    }

    @Override public void maybeThrowSourceInfoRefreshError() {}

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return new SilenceMediaPeriod(durationUs);
    }

    @Override public void releasePeriod(MediaPeriod mediaPeriod) {}
    @Override protected void releaseSourceInternal() {}
    @Override public synchronized MediaItem getMediaItem() { return mediaItem; }
    @Override public boolean canUpdateMediaItem(MediaItem mediaItem) { return true; }
    @Override public synchronized void updateMediaItem(MediaItem mediaItem) { this.mediaItem = mediaItem; }

    /** A period whose single audio track is silence; it is prepared at once and fully buffered. */
    private static final class SilenceMediaPeriod implements MediaPeriod {
        private final long durationUs;

        SilenceMediaPeriod(long durationUs) {
            this.durationUs = durationUs;
        }

        @Override public void prepare(Callback callback, long positionUs) { callback.onPrepared(this); }
        @Override public void maybeThrowPrepareError() {}
        @Override public TrackGroupArray getTrackGroups() { return TRACKS; }

        @Override
        public long selectTracks(@Nullable ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags,
                                 @Nullable SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
            for (int i = 0; i < selections.length; i++) {
                if (streams[i] != null && (selections[i] == null || !mayRetainStreamFlags[i])) streams[i] = null;
                if (streams[i] == null && selections[i] != null) {
                    streams[i] = new SilenceSampleStream(durationUs, positionUs);
                    streamResetFlags[i] = true;
                }
            }
            return Math.max(0, Math.min(positionUs, durationUs));
        }

        @Override public void discardBuffer(long positionUs, boolean toKeyframe) {}
        @Override public long readDiscontinuity() { return C.TIME_UNSET; }
        /**
         * Clamps the position but moves no stream; Media3 also seeks every sample stream it handed
         * out to the clamped position.
         */
        @Override public long seekToUs(long positionUs) { return Math.max(0, Math.min(positionUs, durationUs)); }
        @Override public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) { return Math.max(0, Math.min(positionUs, durationUs)); }
        @Override public long getBufferedPositionUs() { return C.TIME_END_OF_SOURCE; }
        @Override public long getNextLoadPositionUs() { return C.TIME_END_OF_SOURCE; }
        @Override public boolean continueLoading(LoadingInfo loadingInfo) { return false; }
        @Override public boolean isLoading() { return false; }
        @Override public void reevaluateBuffer(long positionUs) {}
    }

    /** Hands out silent PCM buffers up to the duration, then the end of stream. */
    private static final class SilenceSampleStream implements SampleStream {
        private static final int BYTES_PER_FRAME = 4;
        private static final int FRAMES_PER_BUFFER = 1024;
        private final long durationUs;
        private boolean sentFormat;
        private long positionUs;

        SilenceSampleStream(long durationUs, long positionUs) {
            this.durationUs = durationUs;
            this.positionUs = positionUs;
        }

        @Override public boolean isReady() { return true; }
        @Override public void maybeThrowError() {}

        @Override
        public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
            if (!sentFormat || (readFlags & FLAG_REQUIRE_FORMAT) != 0) {
                formatHolder.format = FORMAT;
                sentFormat = true;
                return C.RESULT_FORMAT_READ;
            }
            if (positionUs >= durationUs) {
                buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
                return C.RESULT_BUFFER_READ;
            }
            long framesLeft = (durationUs - positionUs) * SAMPLE_RATE_HZ / C.MICROS_PER_SECOND;
            int frames = (int) Math.max(1, Math.min(FRAMES_PER_BUFFER, framesLeft));
            buffer.timeUs = positionUs;
            buffer.setFlags(C.BUFFER_FLAG_KEY_FRAME);
            if ((readFlags & FLAG_OMIT_SAMPLE_DATA) == 0) {
                buffer.ensureSpaceForWrite(frames * BYTES_PER_FRAME);
                buffer.data.put(new byte[frames * BYTES_PER_FRAME]);
            }
            if ((readFlags & FLAG_PEEK) == 0) positionUs += frames * C.MICROS_PER_SECOND / SAMPLE_RATE_HZ;
            return C.RESULT_BUFFER_READ;
        }

        @Override
        public int skipData(long positionUs) {
            long old = this.positionUs;
            this.positionUs = Math.max(this.positionUs, Math.min(positionUs, durationUs));
            return (int) ((this.positionUs - old) * SAMPLE_RATE_HZ / C.MICROS_PER_SECOND / FRAMES_PER_BUFFER);
        }
    }
}
