// Stand-in for Media3's androidx.media3.exoplayer.hls.HlsMediaSource (+ Factory): loads the (multivariant and first
// media) playlist through the playlist parser factory, publishes a VOD or live timeline and reloads live playlists.
package androidx.media3.exoplayer.hls;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistParserFactory;
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.SinglePeriodTimeline;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.exoplayer.upstream.ParsingLoadable;
import java.io.IOException;

public final class HlsMediaSource extends BaseMediaSource implements Loader.Callback<ParsingLoadable<HlsPlaylist>> {
    /** Creates HLS sources. */
    public static final class Factory implements MediaSource.Factory {
        private final DataSource.Factory dataSourceFactory;
        private HlsPlaylistParserFactory playlistParserFactory = new DefaultHlsPlaylistParserFactory();
        private DrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
        private LoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setPlaylistParserFactory(HlsPlaylistParserFactory playlistParserFactory) {
            if (playlistParserFactory == null) throw new NullPointerException();
            this.playlistParserFactory = playlistParserFactory;
            return this;
        }

        @Override
        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
            if (loadErrorHandlingPolicy == null) throw new NullPointerException();
            this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
            return this;
        }

        @Override
        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider drmSessionManagerProvider) {
            if (drmSessionManagerProvider == null) throw new NullPointerException();
            this.drmSessionManagerProvider = drmSessionManagerProvider;
            return this;
        }

        @Override
        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            if (mediaItem.localConfiguration == null) throw new NullPointerException();
            return new HlsMediaSource(mediaItem, dataSourceFactory, playlistParserFactory,
                    drmSessionManagerProvider.get(mediaItem), loadErrorHandlingPolicy);
        }

        @Override
        public int[] getSupportedTypes() {
            return new int[] {C.CONTENT_TYPE_HLS};
        }
    }

    private final DataSource.Factory dataSourceFactory;
    private final HlsPlaylistParserFactory playlistParserFactory;
    private final DrmSessionManager drmSessionManager;
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    private MediaItem mediaItem;
    @Nullable private Loader loader;
    @Nullable private Handler handler;
    @Nullable private DataSource dataSource;
    @Nullable private HlsMultivariantPlaylist multivariantPlaylist;
    @Nullable private HlsMediaPlaylist mediaPlaylist;
    @Nullable private Uri mediaPlaylistUri;
    private boolean released = true;

    private HlsMediaSource(MediaItem mediaItem, DataSource.Factory dataSourceFactory,
                           HlsPlaylistParserFactory playlistParserFactory, DrmSessionManager drmSessionManager,
                           LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.playlistParserFactory = playlistParserFactory;
        this.drmSessionManager = drmSessionManager;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
    }

    @Override public synchronized MediaItem getMediaItem() { return mediaItem; }
    @Override public synchronized void updateMediaItem(MediaItem mediaItem) { this.mediaItem = mediaItem; }

    @Override
    protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        released = false;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        // Falls back to the main looper when the calling thread has none, where Media3 requires
        // the current thread's looper.
        drmSessionManager.setPlayer(handler.getLooper(), getPlayerId());
        drmSessionManager.prepare();
        dataSource = dataSourceFactory.createDataSource();
        if (mediaTransferListener != null) dataSource.addTransferListener(mediaTransferListener);
        loader = new Loader("HlsPlaylistTracker:MultivariantPlaylist");
        // Playlists are loaded by this source itself through one Loader, not through Media3's HLS
        // playlist tracker.
        startLoading(getMediaItem().localConfiguration.uri, playlistParserFactory.createPlaylistParser());
    }

    private void startLoading(Uri uri, ParsingLoadable.Parser<HlsPlaylist> parser) {
        if (loader == null || dataSource == null || loader.isLoading()) return;
        loader.startLoading(new ParsingLoadable<>(dataSource, uri, C.DATA_TYPE_MANIFEST, parser), this,
                loadErrorHandlingPolicy.getMinimumLoadableRetryCount(C.DATA_TYPE_MANIFEST));
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (loader != null) loader.maybeThrowError();
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        HlsMediaPlaylist playlist = mediaPlaylist;
        boolean isLive = playlist != null && !playlist.hasEndTag;
        return new HlsMediaPeriod(multivariantPlaylist, isLive, playlist == null ? C.TIME_UNSET : playlist.durationUs,
                drmSessionManager);
    }

    /**
     * Does nothing here, while Media3 releases the HLS period's resources.
     */
    @Override public void releasePeriod(MediaPeriod mediaPeriod) {}

    @Override
    protected void releaseSourceInternal() {
        released = true;
        if (loader != null) {
            loader.release();
            loader = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        multivariantPlaylist = null;
        mediaPlaylist = null;
        mediaPlaylistUri = null;
        drmSessionManager.release();
    }

    @Override
    public void onLoadStarted(ParsingLoadable<HlsPlaylist> loadable, long elapsedRealtimeMs, long loadDurationMs, int retryCount) {
        createEventDispatcher(null).loadStarted(new LoadEventInfo(loadable.loadTaskId, loadable.dataSpec, elapsedRealtimeMs),
                C.DATA_TYPE_MANIFEST, retryCount);
    }

    @Override
    public void onLoadCompleted(ParsingLoadable<HlsPlaylist> loadable, long elapsedRealtimeMs, long loadDurationMs) {
        if (released) return;
        loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId);
        createEventDispatcher(null).loadCompleted(eventInfo(loadable, elapsedRealtimeMs, loadDurationMs), C.DATA_TYPE_MANIFEST);
        HlsPlaylist result = loadable.getResult();
        if (result instanceof HlsMultivariantPlaylist) {
            multivariantPlaylist = (HlsMultivariantPlaylist) result;
            if (multivariantPlaylist.variants.isEmpty()) return;
            // Only the first variant's media playlist is ever loaded and reloaded. No variant
            // switching takes place.
            mediaPlaylistUri = multivariantPlaylist.variants.get(0).url;
            startLoadingMediaPlaylist();
        } else if (result instanceof HlsMediaPlaylist) {
            if (multivariantPlaylist == null) {
                Uri uri = getMediaItem().localConfiguration.uri;
                multivariantPlaylist = HlsMultivariantPlaylist.createSingleVariantMultivariantPlaylist(uri.toString());
                mediaPlaylistUri = uri;
            }
            onMediaPlaylist((HlsMediaPlaylist) result);
        }
    }

    private void startLoadingMediaPlaylist() {
        if (mediaPlaylistUri != null && multivariantPlaylist != null) {
            startLoading(mediaPlaylistUri, playlistParserFactory.createPlaylistParser(multivariantPlaylist, mediaPlaylist));
        }
    }

    private void onMediaPlaylist(HlsMediaPlaylist playlist) {
        mediaPlaylist = playlist;
        SinglePeriodTimeline timeline;
        if (playlist.hasEndTag) {
            // The timeline's manifest is the multivariant playlist alone, where Media3 passes an
            // HlsManifest holding both the multivariant and the media playlist.
            timeline = new SinglePeriodTimeline(playlist.durationUs, true, false, false, multivariantPlaylist, getMediaItem());
        } else {
            long windowStartTimeMs = playlist.hasProgramDateTime ? Util.usToMs(playlist.startTimeUs) : C.TIME_UNSET;
            long targetDurationUs = playlist.targetDurationUs == C.TIME_UNSET ? 0 : playlist.targetDurationUs;
            long targetOffsetMs = getMediaItem().liveConfiguration.targetOffsetMs != C.TIME_UNSET
                    ? getMediaItem().liveConfiguration.targetOffsetMs : Util.usToMs(3 * targetDurationUs);
            long defaultPositionUs = playlist.startOffsetUs != C.TIME_UNSET
                    ? (playlist.startOffsetUs < 0 ? playlist.durationUs + playlist.startOffsetUs : playlist.startOffsetUs)
                    : playlist.durationUs - Util.msToUs(targetOffsetMs);
            defaultPositionUs = Util.constrainValue(defaultPositionUs, 0, playlist.durationUs);
            MediaItem.LiveConfiguration liveConfiguration =
                    getMediaItem().liveConfiguration.buildUpon().setTargetOffsetMs(targetOffsetMs).build();
            long epochOffsetMs = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            timeline = new SinglePeriodTimeline(windowStartTimeMs, windowStartTimeMs, epochOffsetMs, C.TIME_UNSET,
                    playlist.durationUs, 0, defaultPositionUs, true, true, multivariantPlaylist, getMediaItem(),
                    liveConfiguration);
            if (handler != null) {
                // Live reloads use a fixed delay of the target duration, at least 500 ms. For
                // example, 6 s gives 6000 ms, and an unset target (0) gives 500 ms. A reload that
                // fires while a load is running is dropped by startLoading.
                long reloadMs = Math.max(500, Util.usToMs(targetDurationUs));
                handler.postDelayed(this::startLoadingMediaPlaylist, reloadMs);
            }
        }
        refreshSourceInfo(timeline);
    }

    @Override
    public void onLoadCanceled(ParsingLoadable<HlsPlaylist> loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
        loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId);
        createEventDispatcher(null).loadCanceled(eventInfo(loadable, elapsedRealtimeMs, loadDurationMs), C.DATA_TYPE_MANIFEST);
    }

    @Override
    public Loader.LoadErrorAction onLoadError(ParsingLoadable<HlsPlaylist> loadable, long elapsedRealtimeMs, long loadDurationMs,
                                              IOException error, int errorCount) {
        LoadEventInfo info = eventInfo(loadable, elapsedRealtimeMs, loadDurationMs);
        long retryDelayMs = loadErrorHandlingPolicy.getRetryDelayMsFor(new LoadErrorHandlingPolicy.LoadErrorInfo(info,
                new MediaLoadData(loadable.type), error, errorCount));
        Loader.LoadErrorAction action = retryDelayMs == C.TIME_UNSET ? Loader.DONT_RETRY_FATAL
                : Loader.createRetryAction(false, retryDelayMs);
        boolean wasCanceled = !action.isRetry();
        createEventDispatcher(null).loadError(info, loadable.type, error, wasCanceled);
        if (wasCanceled) loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId);
        return action;
    }

    private static LoadEventInfo eventInfo(ParsingLoadable<HlsPlaylist> loadable, long elapsedRealtimeMs, long loadDurationMs) {
        return new LoadEventInfo(loadable.loadTaskId, loadable.dataSpec, loadable.getUri(), loadable.getResponseHeaders(),
                elapsedRealtimeMs, loadDurationMs, loadable.bytesLoaded());
    }
}
