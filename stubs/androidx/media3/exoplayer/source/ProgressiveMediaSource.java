// Stand-in for Media3's androidx.media3.exoplayer.source.ProgressiveMediaSource (+ Factory).
package androidx.media3.exoplayer.source;

import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.ExtractorsFactory;

public final class ProgressiveMediaSource extends BaseMediaSource implements ProgressiveMediaPeriod.Listener {
    public static final int DEFAULT_LOADING_CHECK_INTERVAL_BYTES = 1024 * 1024;

    /** Creates progressive sources. */
    public static final class Factory implements MediaSource.Factory {
        private final DataSource.Factory dataSourceFactory;
        private ProgressiveMediaExtractor.Factory progressiveMediaExtractorFactory;
        private DrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
        private LoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
        private int continueLoadingCheckIntervalBytes = DEFAULT_LOADING_CHECK_INTERVAL_BYTES;

        public Factory(DataSource.Factory dataSourceFactory) {
            this(dataSourceFactory, new DefaultExtractorsFactory());
        }

        public Factory(DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory) {
            this(dataSourceFactory, playerId -> new BundledExtractorsAdapter(extractorsFactory));
        }

        public Factory(DataSource.Factory dataSourceFactory, ProgressiveMediaExtractor.Factory progressiveMediaExtractorFactory) {
            this.dataSourceFactory = dataSourceFactory;
            this.progressiveMediaExtractorFactory = progressiveMediaExtractorFactory;
        }

        @Override
        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            if (loadErrorHandlingPolicy == null) throw new NullPointerException();
            this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
            return this;
        }

        public Factory setContinueLoadingCheckIntervalBytes(int bytes) {
            this.continueLoadingCheckIntervalBytes = bytes;
            return this;
        }

        @Override
        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            if (drmSessionManagerProvider == null) throw new NullPointerException();
            this.drmSessionManagerProvider = drmSessionManagerProvider;
            return this;
        }

        @Override
        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            if (mediaItem.localConfiguration == null) throw new NullPointerException();
            return new ProgressiveMediaSource(mediaItem, dataSourceFactory, progressiveMediaExtractorFactory,
                    drmSessionManagerProvider.get(mediaItem), loadErrorHandlingPolicy, continueLoadingCheckIntervalBytes);
        }

        @Override
        public int[] getSupportedTypes() {
            return new int[] {C.CONTENT_TYPE_OTHER};
        }
    }

    private final DataSource.Factory dataSourceFactory;
    private final ProgressiveMediaExtractor.Factory progressiveMediaExtractorFactory;
    private final DrmSessionManager drmSessionManager;
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    /**
     * Stored but never given to the period; Media3 passes it on so that loading pauses every so
     * many bytes until more is requested.
     */
    private final int continueLoadingCheckIntervalBytes;
    private MediaItem mediaItem;
    private boolean timelineIsPlaceholder = true;
    private long timelineDurationUs = C.TIME_UNSET;
    private boolean timelineIsSeekable;
    private boolean timelineIsLive;
    @Nullable private TransferListener transferListener;

    private ProgressiveMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory,
                                   ProgressiveMediaExtractor.Factory progressiveMediaExtractorFactory,
                                   DrmSessionManager drmSessionManager, LoadErrorHandlingPolicy loadErrorHandlingPolicy,
                                   int continueLoadingCheckIntervalBytes) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.progressiveMediaExtractorFactory = progressiveMediaExtractorFactory;
        this.drmSessionManager = drmSessionManager;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.continueLoadingCheckIntervalBytes = continueLoadingCheckIntervalBytes;
    }

    @Override public synchronized MediaItem getMediaItem() { return mediaItem; }
    @Override public boolean canUpdateMediaItem(MediaItem mediaItem) { return this.mediaItem.localConfiguration != null
            && this.mediaItem.localConfiguration.equals(mediaItem.localConfiguration); }
    @Override public synchronized void updateMediaItem(MediaItem mediaItem) { this.mediaItem = mediaItem; }

    @Override
    protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        transferListener = mediaTransferListener;
        Looper looper = Looper.myLooper();
        drmSessionManager.setPlayer(looper != null ? looper : Looper.getMainLooper(), getPlayerId());
        drmSessionManager.prepare();
        notifySourceInfoRefreshed();
    }

    @Override public void maybeThrowSourceInfoRefreshError() {}

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        DataSource dataSource = dataSourceFactory.createDataSource();
        if (transferListener != null) dataSource.addTransferListener(transferListener);
        MediaItem.LocalConfiguration localConfiguration = getMediaItem().localConfiguration;
        return new ProgressiveMediaPeriod(localConfiguration.uri, dataSource,
                progressiveMediaExtractorFactory.createProgressiveMediaExtractor(getPlayerId()), drmSessionManager,
                loadErrorHandlingPolicy, createEventDispatcher(id), this);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        ((ProgressiveMediaPeriod) mediaPeriod).release();
    }

    @Override
    protected void releaseSourceInternal() {
        drmSessionManager.release();
    }

    @Override
    public void onSourceInfoRefreshed(long durationUs, boolean isSeekable, boolean isLive) {
        durationUs = durationUs == C.TIME_UNSET ? timelineDurationUs : durationUs;
        if (!timelineIsPlaceholder && timelineDurationUs == durationUs && timelineIsSeekable == isSeekable
                && timelineIsLive == isLive) {
            return;
        }
        timelineDurationUs = durationUs;
        timelineIsSeekable = isSeekable;
        timelineIsLive = isLive;
        timelineIsPlaceholder = false;
        notifySourceInfoRefreshed();
    }

    private void notifySourceInfoRefreshed() {
        // Not wrapped while the timeline is still a placeholder; Media3 marks the window and
        // period as placeholders until the first real source info arrives.
        Timeline timeline = new SinglePeriodTimeline(timelineDurationUs, timelineIsSeekable, false, timelineIsLive, null,
                getMediaItem());
        refreshSourceInfo(timeline);
    }
}
