// Stand-in for Media3's androidx.media3.exoplayer.source.ProgressiveMediaPeriod: runs the extractor on a Loader
// thread, prepares once the tracks, their formats and the seek map are known, and keeps reading (samples are
// counted, not kept) until the input ends or the period is released.
package androidx.media3.exoplayer.source;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.StatsDataSource;
import androidx.media3.decoder.DecoderInputBuffer;
import androidx.media3.exoplayer.FormatHolder;
import androidx.media3.exoplayer.LoadingInfo;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no media: where Media3's class queues samples for its streams to read, this stub only
 * records each track's format and latest sample time, so its streams give formats and an end of
 * stream but no samples.
 */
final class ProgressiveMediaPeriod implements MediaPeriod, ExtractorOutput, Loader.Callback<ProgressiveMediaPeriod.ExtractingLoadable> {

    /** Told when the duration or seekability becomes known. */
    interface Listener {
        void onSourceInfoRefreshed(long durationUs, boolean isSeekable, boolean isLive);
    }

    private final Uri uri;
    private final DataSource dataSource;
    private final ProgressiveMediaExtractor progressiveMediaExtractor;
    /**
     * Used here only to set each format's crypto type; Media3 also acquires DRM sessions through
     * it for the tracks' sample queues.
     */
    private final DrmSessionManager drmSessionManager;
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    private final MediaSourceEventListener.EventDispatcher eventDispatcher;
    private final Listener listener;
    private final Loader loader = new Loader("ProgressiveMediaPeriod");
    private final List<SampleTrackOutput> trackOutputs = new ArrayList<>();
    @Nullable private Handler handler;
    @Nullable private Callback callback;
    @Nullable private volatile SeekMap seekMap;
    private volatile boolean tracksEnded;
    private volatile boolean loadingFinished;
    private boolean prepared;
    private boolean released;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private long durationUs = C.TIME_UNSET;
    private volatile boolean lengthKnown;
    private long pendingResetPositionUs = C.TIME_UNSET;
    private int dataType = C.DATA_TYPE_MEDIA;

    ProgressiveMediaPeriod(Uri uri, DataSource dataSource, ProgressiveMediaExtractor progressiveMediaExtractor,
                           DrmSessionManager drmSessionManager, LoadErrorHandlingPolicy loadErrorHandlingPolicy,
                           MediaSourceEventListener.EventDispatcher eventDispatcher, Listener listener) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.progressiveMediaExtractor = progressiveMediaExtractor;
        this.drmSessionManager = drmSessionManager;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.eventDispatcher = eventDispatcher;
        this.listener = listener;
    }

    void release() {
        released = true;
        loader.release(progressiveMediaExtractor::release);
        handler = null;
    }

    @Override
    public void prepare(Callback callback, long positionUs) {
        this.callback = callback;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        startLoading(0, positionUs);
    }

    @Override
    public void maybeThrowPrepareError() throws IOException {
        loader.maybeThrowError(loadErrorHandlingPolicy.getMinimumLoadableRetryCount(dataType));
        if (loadingFinished && !prepared) throw new IOException("Loading finished before preparation is complete.");
    }

    @Override public TrackGroupArray getTrackGroups() { return trackGroups; }

    @Override
    public long selectTracks(@Nullable ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags,
                             @Nullable SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        for (int i = 0; i < selections.length; i++) {
            if (streams[i] != null && (selections[i] == null || !mayRetainStreamFlags[i])) streams[i] = null;
            if (streams[i] == null && selections[i] != null) {
                int group = trackGroups.indexOf(selections[i].getTrackGroup());
                streams[i] = new ProgressiveSampleStream(group);
                streamResetFlags[i] = true;
            }
        }
        return positionUs;
    }

    /**
     * Empty in this stub; Media3 discards queued samples before the given position.
     */
    @Override public void discardBuffer(long positionUs, boolean toKeyframe) {}
    @Override public long readDiscontinuity() { return C.TIME_UNSET; }

    @Override
    public long seekToUs(long positionUs) {
        SeekMap map = seekMap;
        if (map == null || !map.isSeekable()) return 0;
        long seekPosition = map.getSeekPoints(positionUs).first.position;
        if (loader.isLoading()) loader.cancelLoading();
        loadingFinished = false;
        for (SampleTrackOutput output : trackOutputs) output.largestTimestampUs = C.TIME_UNSET;
        pendingResetPositionUs = positionUs;
        startLoading(seekPosition, positionUs);
        return positionUs;
    }

    @Override
    public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        SeekMap map = seekMap;
        if (map == null || !map.isSeekable()) return 0;
        SeekMap.SeekPoints points = map.getSeekPoints(positionUs);
        return seekParameters.resolveSeekPositionUs(positionUs, points.first.timeUs, points.second.timeUs);
    }

    /** The latest sample time of all tracks, or TIME_UNSET before any sample. */
    private long largestSampleTimeUs() {
        long largest = C.TIME_UNSET;
        for (SampleTrackOutput output : trackOutputs) largest = Math.max(largest, output.largestTimestampUs);
        return largest;
    }

    @Override
    public long getBufferedPositionUs() {
        if (loadingFinished) return C.TIME_END_OF_SOURCE;
        long largest = largestSampleTimeUs();
        if (largest == C.TIME_UNSET) {
            return pendingResetPositionUs != C.TIME_UNSET ? pendingResetPositionUs : 0;
        }
        return largest;
    }

    @Override public long getNextLoadPositionUs() { return loadingFinished ? C.TIME_END_OF_SOURCE : getBufferedPositionUs(); }
    /**
     * Always false here, since loading starts in prepare and runs on its own; Media3 opens its
     * load condition, starts a load if none is running and returns true when it did either.
     */
    @Override public boolean continueLoading(LoadingInfo loadingInfo) { return false; }
    @Override public boolean isLoading() { return loader.isLoading(); }
    @Override public void reevaluateBuffer(long positionUs) {}

    private void startLoading(long position, long seekTimeUs) {
        ExtractingLoadable loadable = new ExtractingLoadable(position, position == 0 ? C.TIME_UNSET : seekTimeUs);
        loader.startLoading(loadable, this, loadErrorHandlingPolicy.getMinimumLoadableRetryCount(dataType));
    }

    // ExtractorOutput (called on the loading thread).

    @Override
    public TrackOutput track(int id, int type) {
        synchronized (trackOutputs) {
            for (SampleTrackOutput output : trackOutputs) if (output.id == id) return output;
            SampleTrackOutput output = new SampleTrackOutput(id);
            trackOutputs.add(output);
            return output;
        }
    }

    @Override
    public void endTracks() {
        tracksEnded = true;
        post(this::maybeFinishPrepare);
    }

    @Override
    public void seekMap(SeekMap seekMap) {
        this.seekMap = seekMap;
        post(() -> {
            durationUs = seekMap.getDurationUs();
            // Live is a stream of unknown length and duration.
            boolean isLive = durationUs == C.TIME_UNSET && !lengthKnown;
            dataType = isLive ? C.DATA_TYPE_MEDIA_PROGRESSIVE_LIVE : C.DATA_TYPE_MEDIA;
            if (!released) listener.onSourceInfoRefreshed(durationUs, seekMap.isSeekable(), isLive);
            maybeFinishPrepare();
        });
    }

    private void post(Runnable runnable) {
        Handler h = handler;
        if (h != null) h.post(() -> {
            if (!released) runnable.run();
        });
    }

    private void maybeFinishPrepare() {
        if (prepared || released || !tracksEnded || seekMap == null) return;
        List<TrackGroup> groups = new ArrayList<>();
        synchronized (trackOutputs) {
            for (SampleTrackOutput output : trackOutputs) {
                Format format = output.format;
                if (format == null) return;
                groups.add(new TrackGroup(Integer.toString(output.id),
                        format.copyWithCryptoType(drmSessionManager.getCryptoType(format))));
            }
        }
        trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        prepared = true;
        if (callback != null) callback.onPrepared(this);
    }

    // Loader.Callback (called on the period's looper).

    @Override
    public void onLoadStarted(ExtractingLoadable loadable, long elapsedRealtimeMs, long loadDurationMs, int retryCount) {
        eventDispatcher.loadStarted(new LoadEventInfo(loadable.loadTaskId, loadable.dataSpec, elapsedRealtimeMs), C.DATA_TYPE_MEDIA,
                C.TRACK_TYPE_UNKNOWN, null, C.SELECTION_REASON_UNKNOWN, null, 0, durationUs, retryCount);
    }

    @Override
    public void onLoadCompleted(ExtractingLoadable loadable, long elapsedRealtimeMs, long loadDurationMs) {
        LoadEventInfo info = loadable.eventInfo(elapsedRealtimeMs, loadDurationMs);
        loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId);
        eventDispatcher.loadCompleted(info, C.DATA_TYPE_MEDIA);
        loadingFinished = true;
        if (!tracksEnded) tracksEnded = true;
        if (seekMap == null) {
            seekMap(new SeekMap.Unseekable(largestSampleTimeUs()));
        } else {
            // A completed load of unknown duration ends 10 ms after its last sample.
            if (durationUs == C.TIME_UNSET) {
                long largest = largestSampleTimeUs();
                durationUs = largest == C.TIME_UNSET ? 0 : largest + 10_000;
                if (!released) listener.onSourceInfoRefreshed(durationUs, seekMap.isSeekable(), false);
            }
            maybeFinishPrepare();
        }
        if (callback != null && prepared) callback.onContinueLoadingRequested(this);
    }

    @Override
    public void onLoadCanceled(ExtractingLoadable loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
        loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId);
        eventDispatcher.loadCanceled(loadable.eventInfo(elapsedRealtimeMs, loadDurationMs), C.DATA_TYPE_MEDIA);
    }

    @Override
    public Loader.LoadErrorAction onLoadError(ExtractingLoadable loadable, long elapsedRealtimeMs, long loadDurationMs,
                                              IOException error, int errorCount) {
        LoadEventInfo info = loadable.eventInfo(elapsedRealtimeMs, loadDurationMs);
        long retryDelayMs = loadErrorHandlingPolicy.getRetryDelayMsFor(new LoadErrorHandlingPolicy.LoadErrorInfo(info,
                new MediaLoadData(dataType), error, errorCount));
        Loader.LoadErrorAction action = retryDelayMs == C.TIME_UNSET ? Loader.DONT_RETRY_FATAL
                : Loader.createRetryAction(false, retryDelayMs);
        boolean wasCanceled = !action.isRetry();
        eventDispatcher.loadError(info, new MediaLoadData(C.DATA_TYPE_MEDIA), error, wasCanceled);
        if (wasCanceled) loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId);
        return action;
    }

    /** Opens the source at a position and runs the extractor until the input ends or the load is canceled. */
    final class ExtractingLoadable implements Loader.Loadable {
        final long loadTaskId = LoadEventInfo.getNewId();
        final StatsDataSource statsDataSource = new StatsDataSource(dataSource);
        private final PositionHolder positionHolder = new PositionHolder();
        private final long seekTimeUs;
        // The seek applies to the first open only; a retry goes on from where the input was read to.
        private boolean pendingExtractorSeek = true;
        private volatile boolean loadCanceled;
        DataSpec dataSpec;

        ExtractingLoadable(long position, long seekTimeUs) {
            this.positionHolder.position = position;
            this.seekTimeUs = seekTimeUs;
            this.dataSpec = new DataSpec.Builder().setUri(uri).setPosition(position)
                    .setFlags(DataSpec.FLAG_DONT_CACHE_IF_LENGTH_UNKNOWN | DataSpec.FLAG_ALLOW_CACHE_FRAGMENTATION).build();
        }

        LoadEventInfo eventInfo(long elapsedRealtimeMs, long loadDurationMs) {
            return new LoadEventInfo(loadTaskId, dataSpec, statsDataSource.getLastOpenedUri(), statsDataSource.getLastResponseHeaders(),
                    elapsedRealtimeMs, loadDurationMs, statsDataSource.getBytesRead());
        }

        @Override
        public void cancelLoad() {
            loadCanceled = true;
        }

        @Override
        public void load() throws IOException {
            int result = ProgressiveMediaExtractorResult.CONTINUE;
            while (result == ProgressiveMediaExtractorResult.CONTINUE && !loadCanceled) {
                long position = positionHolder.position;
                boolean initialized = false;
                boolean seek = false;
                dataSpec = dataSpec.buildUpon().setPosition(position).build();
                try {
                    long length = statsDataSource.open(dataSpec);
                    lengthKnown = length != C.LENGTH_UNSET;
                    if (length != C.LENGTH_UNSET) length += position;
                    progressiveMediaExtractor.init((DataReader) statsDataSource, uri, statsDataSource.getResponseHeaders(),
                            position, length, ProgressiveMediaPeriod.this);
                    initialized = true;
                    if (pendingExtractorSeek && seekTimeUs != C.TIME_UNSET) progressiveMediaExtractor.seek(position, seekTimeUs);
                    pendingExtractorSeek = false;
                    // Reads without pausing; Media3 blocks at each continue-loading check interval
                    // until continueLoading lets the load go on.
                    while (!loadCanceled) {
                        int read = progressiveMediaExtractor.read(positionHolder);
                        if (read == androidx.media3.extractor.Extractor.RESULT_SEEK) {
                            seek = true;
                            result = ProgressiveMediaExtractorResult.CONTINUE;
                            break;
                        }
                        if (read == C.RESULT_END_OF_INPUT) {
                            result = ProgressiveMediaExtractorResult.END;
                            break;
                        }
                    }
                    if (loadCanceled) result = ProgressiveMediaExtractorResult.END;
                } finally {
                    long readTo = initialized && !seek ? progressiveMediaExtractor.getCurrentInputPosition() : C.INDEX_UNSET;
                    if (readTo != C.INDEX_UNSET) positionHolder.position = readTo;
                    try {
                        statsDataSource.close();
                    } catch (IOException ignored) {
                        // Closing quietly.
                    }
                }
            }
        }
    }

    private static final class ProgressiveMediaExtractorResult {
        static final int CONTINUE = 0;
        static final int END = 1;
    }

    /** Records a track's format and its largest sample time; the sample data is discarded. */
    private static final class SampleTrackOutput implements TrackOutput {
        final int id;
        @Nullable volatile Format format;
        volatile long largestTimestampUs = C.TIME_UNSET;
        private final byte[] scratch = new byte[4096];

        SampleTrackOutput(int id) {
            this.id = id;
        }

        @Override public void format(Format format) { this.format = format; }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) throws IOException {
            // Reads into a scratch array and drops the bytes, where Media3 writes sample data into
            // an allocator-backed sample queue.
            int read = input.read(scratch, 0, Math.min(length, scratch.length));
            if (read == C.RESULT_END_OF_INPUT) {
                if (allowEndOfInput) return C.RESULT_END_OF_INPUT;
                throw new java.io.EOFException();
            }
            return read;
        }

        @Override
        public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {
            data.skipBytes(length);
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, @Nullable CryptoData cryptoData) {
            if (largestTimestampUs == C.TIME_UNSET || timeUs > largestTimestampUs) largestTimestampUs = timeUs;
        }
    }

    /** Reports the format, then no samples until the load has ended. */
    private final class ProgressiveSampleStream implements SampleStream {
        private final int group;
        private boolean formatSent;

        ProgressiveSampleStream(int group) {
            this.group = group;
        }

        /**
         * True as soon as the period is prepared; Media3 asks the track's sample queue whether a
         * sample can be read.
         */
        @Override public boolean isReady() { return prepared; }

        @Override
        public void maybeThrowError() throws IOException {
            loader.maybeThrowError(loadErrorHandlingPolicy.getMinimumLoadableRetryCount(dataType));
        }

        @Override
        public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer, int readFlags) {
            // Returns only the format and later the end of stream; Media3 hands out queued samples
            // here.
            if (group >= 0 && (!formatSent || (readFlags & FLAG_REQUIRE_FORMAT) != 0)) {
                formatHolder.format = trackGroups.get(group).getFormat(0);
                formatSent = true;
                return C.RESULT_FORMAT_READ;
            }
            if (loadingFinished) {
                buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
                return C.RESULT_BUFFER_READ;
            }
            return C.RESULT_NOTHING_READ;
        }

        /**
         * Skips nothing in this stub; Media3 skips queued samples and returns how many it skipped.
         */
        @Override public int skipData(long positionUs) { return 0; }
    }
}
