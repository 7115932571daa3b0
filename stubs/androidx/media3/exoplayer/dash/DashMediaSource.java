// Stand-in for Media3's androidx.media3.exoplayer.dash.DashMediaSource (+ Factory): loads (and, for live
// manifests with a minimum update period, reloads) the MPD with the configured parser and publishes a one-window
// timeline of its periods.
package androidx.media3.exoplayer.dash;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.dash.manifest.AdaptationSet;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.DashManifestParser;
import androidx.media3.exoplayer.dash.manifest.RangedUri;
import androidx.media3.exoplayer.dash.manifest.Representation;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.Allocator;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.exoplayer.upstream.ParsingLoadable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DashMediaSource extends BaseMediaSource implements Loader.Callback<ParsingLoadable<DashManifest>> {
    public static final long DEFAULT_FALLBACK_TARGET_LIVE_OFFSET_MS = 30_000;

    /** Creates DASH sources. */
    public static final class Factory implements MediaSource.Factory {
        @Nullable private final DataSource.Factory manifestDataSourceFactory;
        private DrmSessionManagerProvider drmSessionManagerProvider = new DefaultDrmSessionManagerProvider();
        private LoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();
        @Nullable private ParsingLoadable.Parser<? extends DashManifest> manifestParser;
        private long fallbackTargetLiveOffsetMs = DEFAULT_FALLBACK_TARGET_LIVE_OFFSET_MS;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.manifestDataSourceFactory = dataSourceFactory;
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

        public Factory setManifestParser(@Nullable ParsingLoadable.Parser<? extends DashManifest> manifestParser) {
            this.manifestParser = manifestParser;
            return this;
        }

        public DashMediaSource createMediaSource(DashManifest manifest) {
            return createMediaSource(manifest, new MediaItem.Builder().setUri(Uri.EMPTY).setMediaId("DashMediaSource")
                    .setMimeType(MimeTypes.APPLICATION_MPD).build());
        }

        public DashMediaSource createMediaSource(DashManifest manifest, MediaItem mediaItem) {
            if (manifest.dynamic) throw new IllegalArgumentException();
            MediaItem item = mediaItem.localConfiguration == null
                    ? mediaItem.buildUpon().setUri(Uri.EMPTY).setMimeType(MimeTypes.APPLICATION_MPD).build() : mediaItem;
            return new DashMediaSource(item, manifest, null, null, drmSessionManagerProvider.get(item), loadErrorHandlingPolicy,
                    fallbackTargetLiveOffsetMs);
        }

        @Override
        public DashMediaSource createMediaSource(MediaItem mediaItem) {
            if (mediaItem.localConfiguration == null) throw new NullPointerException();
            ParsingLoadable.Parser<? extends DashManifest> parser = manifestParser != null ? manifestParser : new DashManifestParser();
            return new DashMediaSource(mediaItem, null, manifestDataSourceFactory, parser, drmSessionManagerProvider.get(mediaItem),
                    loadErrorHandlingPolicy, fallbackTargetLiveOffsetMs);
        }

        @Override
        public int[] getSupportedTypes() {
            return new int[] {C.CONTENT_TYPE_DASH};
        }
    }

    private final boolean sideloadedManifest;
    @Nullable private final DataSource.Factory manifestDataSourceFactory;
    @Nullable private final ParsingLoadable.Parser<? extends DashManifest> manifestParser;
    private final DrmSessionManager drmSessionManager;
    private final LoadErrorHandlingPolicy loadErrorHandlingPolicy;
    private final long fallbackTargetLiveOffsetMs;
    private MediaItem mediaItem;
    @Nullable private DataSource dataSource;
    @Nullable private Loader loader;
    @Nullable private Handler handler;
    @Nullable private DashManifest manifest;
    @Nullable private TransferListener mediaTransferListener;
    private Uri manifestUri;
    private int firstPeriodId;
    /** The DrmInitData read from the init segments (readInitSegments), by each segment's initSegmentKey. */
    private final Map<String, DrmInitData> psshInitData = new ConcurrentHashMap<>();
    private boolean released = true;

    private DashMediaSource(MediaItem mediaItem, @Nullable DashManifest manifest,
                            @Nullable DataSource.Factory manifestDataSourceFactory,
                            @Nullable ParsingLoadable.Parser<? extends DashManifest> manifestParser,
                            DrmSessionManager drmSessionManager, LoadErrorHandlingPolicy loadErrorHandlingPolicy,
                            long fallbackTargetLiveOffsetMs) {
        this.mediaItem = mediaItem;
        this.manifest = manifest;
        this.sideloadedManifest = manifest != null;
        this.manifestUri = mediaItem.localConfiguration.uri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.manifestParser = manifestParser;
        this.drmSessionManager = drmSessionManager;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.fallbackTargetLiveOffsetMs = fallbackTargetLiveOffsetMs;
    }

    @Override public synchronized MediaItem getMediaItem() { return mediaItem; }
    /**
     * This stub never accepts an updated MediaItem in place, unlike Media3, which does so when its
     * local and live configurations are unchanged.
     */
    @Override public boolean canUpdateMediaItem(MediaItem mediaItem) { return false; }
    @Override public synchronized void updateMediaItem(MediaItem mediaItem) { this.mediaItem = mediaItem; }

    @Override
    protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        this.mediaTransferListener = mediaTransferListener;
        released = false;
        Looper looper = Looper.myLooper();
        // Without a Looper on the calling thread this stub falls back to the main looper, unlike
        // Media3, which requires the preparing thread to have one.
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        drmSessionManager.setPlayer(handler.getLooper(), getPlayerId());
        drmSessionManager.prepare();
        if (sideloadedManifest) {
            processManifest();
        } else {
            dataSource = manifestDataSourceFactory.createDataSource();
            if (mediaTransferListener != null) dataSource.addTransferListener(mediaTransferListener);
            loader = new Loader("DashMediaSource");
            startLoadingManifest();
        }
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        if (loader != null) loader.maybeThrowError();
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        int periodIndex = (Integer) id.periodUid - firstPeriodId;
        return new DashMediaPeriod(firstPeriodId + periodIndex, manifest, periodIndex, drmSessionManager,
                createDrmEventDispatcher(id), psshInitData);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        ((DashMediaPeriod) mediaPeriod).release();
    }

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
        dataSource = null;
        if (!sideloadedManifest) manifest = null;
        drmSessionManager.release();
    }

    private void startLoadingManifest() {
        if (loader == null || dataSource == null) return;
        if (loader.isLoading()) return;
        ParsingLoadable<DashManifest> loadable = new ParsingLoadable<>(dataSource, manifestUri, C.DATA_TYPE_MANIFEST,
                (uri, input) -> readInitSegments(manifestParser.parse(uri, input)));
        loader.startLoading(loadable, this, loadErrorHandlingPolicy.getMinimumLoadableRetryCount(C.DATA_TYPE_MANIFEST));
    }

    /**
     * Reads each representation's init segment on the loading thread and keeps the Widevine and other
     * protection headers of its pssh boxes, as the segments' extractor would give them in the format's
     * DrmInitData (with the scheme type of a schm box). Only the init segments are fetched.
     */
    private DashManifest readInitSegments(DashManifest manifest) {
        // Media3's DASH source makes no such requests while loading a manifest. There, pssh data
        // from init segments reaches the format through the chunk extractor as media is loaded.
        // This stub uses only the first base URL of each representation.
        for (int p = 0; p < manifest.getPeriodCount(); p++) {
            for (AdaptationSet adaptationSet : manifest.getPeriod(p).adaptationSets) {
                for (Representation representation : adaptationSet.representations) {
                    String key = initSegmentKey(representation);
                    // A refreshed manifest names the same init segments: each is read once.
                    if (key == null || psshInitData.containsKey(key)) continue;
                    RangedUri init = representation.getInitializationUri();
                    DataSpec spec = new DataSpec.Builder().setUri(init.resolveUri(representation.baseUrls.get(0).url))
                            .setPosition(init.start).setLength(init.length).build();
                    ParsingLoadable<byte[]> segment = new ParsingLoadable<>(manifestDataSourceFactory.createDataSource(), spec,
                            C.DATA_TYPE_MEDIA_INITIALIZATION, (uri, input) -> input.readAllBytes());
                    try {
                        segment.load();
                    } catch (IOException e) {
                        // An init segment that fails to load is skipped without an error and its
                        // key stays absent, so the next manifest refresh tries it again.
                        continue;
                    }
                    DrmInitData pssh = psshOf(segment.getResult());
                    if (pssh != null) psshInitData.put(key, pssh);
                }
            }
        }
        return manifest;
    }

    /** A representation's init segment as its resolved URI and byte range, or null without one. */
    @Nullable
    static String initSegmentKey(Representation representation) {
        RangedUri init = representation.getInitializationUri();
        if (init == null || representation.baseUrls.isEmpty()) return null;
        return init.resolveUriString(representation.baseUrls.get(0).url) + "@" + init.start + "+" + init.length;
    }

    /** The pssh boxes of an MP4 init segment (each whole box is its scheme data), or null without one. */
    @Nullable
    private static DrmInitData psshOf(byte[] mp4) {
        List<DrmInitData.SchemeData> schemes = new ArrayList<>();
        String schemeType = null;
        ByteBuffer bytes = ByteBuffer.wrap(mp4);
        for (int at = 4; at + 8 <= mp4.length; at++) {
            int size = bytes.getInt(at - 4);
            if (size < 12 || at - 4 + size > mp4.length) continue;
            String type = new String(mp4, at, 4, StandardCharsets.ISO_8859_1);
            if (type.equals("pssh") && size >= 32) {
                UUID system = new UUID(bytes.getLong(at + 8), bytes.getLong(at + 16));
                schemes.add(new DrmInitData.SchemeData(system, MimeTypes.VIDEO_MP4, Arrays.copyOfRange(mp4, at - 4, at - 4 + size)));
            } else if (type.equals("schm") && size >= 16) {
                schemeType = new String(mp4, at + 8, 4, StandardCharsets.ISO_8859_1);
            }
        }
        return schemes.isEmpty() ? null : new DrmInitData(schemeType, schemes);
    }

    @Override
    public void onLoadStarted(ParsingLoadable<DashManifest> loadable, long elapsedRealtimeMs, long loadDurationMs, int retryCount) {
        createEventDispatcher(null).loadStarted(new LoadEventInfo(loadable.loadTaskId, loadable.dataSpec, elapsedRealtimeMs),
                C.DATA_TYPE_MANIFEST, retryCount);
    }

    @Override
    public void onLoadCompleted(ParsingLoadable<DashManifest> loadable, long elapsedRealtimeMs, long loadDurationMs) {
        if (released) return;
        LoadEventInfo info = eventInfo(loadable, elapsedRealtimeMs, loadDurationMs);
        loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId);
        createEventDispatcher(null).loadCompleted(info, C.DATA_TYPE_MANIFEST);
        DashManifest newManifest = loadable.getResult();
        int oldPeriodCount = manifest == null ? 0 : manifest.getPeriodCount();
        if (manifest != null && newManifest != null && newManifest.getPeriodCount() > 0 && oldPeriodCount > 0
                && newManifest.getPeriod(0).startMs > manifest.getPeriod(0).startMs) {
            // Periods removed from the start of a live manifest shift the period ids.
            int removed = 0;
            while (removed < oldPeriodCount && manifest.getPeriod(removed).startMs < newManifest.getPeriod(0).startMs) removed++;
            firstPeriodId += removed;
        }
        manifest = newManifest;
        if (loadable.getUri() != null && !Uri.EMPTY.equals(loadable.getUri())) manifestUri = loadable.getUri();
        if (manifest != null && manifest.location != null) manifestUri = manifest.location;
        processManifest();
    }

    @Override
    public void onLoadCanceled(ParsingLoadable<DashManifest> loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
        loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId);
        createEventDispatcher(null).loadCanceled(eventInfo(loadable, elapsedRealtimeMs, loadDurationMs), C.DATA_TYPE_MANIFEST);
    }

    @Override
    public Loader.LoadErrorAction onLoadError(ParsingLoadable<DashManifest> loadable, long elapsedRealtimeMs, long loadDurationMs,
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

    private static LoadEventInfo eventInfo(ParsingLoadable<DashManifest> loadable, long elapsedRealtimeMs, long loadDurationMs) {
        return new LoadEventInfo(loadable.loadTaskId, loadable.dataSpec, loadable.getUri(), loadable.getResponseHeaders(),
                elapsedRealtimeMs, loadDurationMs, loadable.bytesLoaded());
    }

    private void processManifest() {
        DashManifest manifest = this.manifest;
        if (manifest == null || manifest.getPeriodCount() == 0) return;
        int lastPeriodIndex = manifest.getPeriodCount() - 1;
        long firstPeriodStartUs = Util.msToUs(manifest.getPeriod(0).startMs);
        long windowStartUs = firstPeriodStartUs;
        long windowEndUs;
        long elapsedRealtimeEpochOffsetMs = C.TIME_UNSET;
        MediaItem.LiveConfiguration liveConfiguration = null;
        long defaultPositionUs = 0;
        if (manifest.dynamic && manifest.availabilityStartTimeMs != C.TIME_UNSET) {
            // The live edge is taken from the device clock; Media3 first syncs with the server
            // time named by the manifest's UTCTiming element when there is one.
            long nowUnixTimeMs = System.currentTimeMillis();
            elapsedRealtimeEpochOffsetMs = nowUnixTimeMs - SystemClock.elapsedRealtime();
            long nowInPresentationUs = Util.msToUs(nowUnixTimeMs - manifest.availabilityStartTimeMs);
            long lastPeriodDurationUs = manifest.getPeriodDurationUs(lastPeriodIndex);
            long lastPeriodEndUs = lastPeriodDurationUs == C.TIME_UNSET ? C.TIME_UNSET
                    : Util.msToUs(manifest.getPeriod(lastPeriodIndex).startMs) + lastPeriodDurationUs;
            windowEndUs = lastPeriodEndUs == C.TIME_UNSET ? nowInPresentationUs : Math.min(nowInPresentationUs, lastPeriodEndUs);
            if (manifest.timeShiftBufferDepthMs != C.TIME_UNSET) {
                windowStartUs = Math.max(windowStartUs, windowEndUs - Util.msToUs(manifest.timeShiftBufferDepthMs));
            }
            windowStartUs = Math.min(windowStartUs, windowEndUs);
            long targetOffsetMs = mediaItem.liveConfiguration.targetOffsetMs != C.TIME_UNSET
                    ? mediaItem.liveConfiguration.targetOffsetMs
                    : manifest.serviceDescription != null && manifest.serviceDescription.targetOffsetMs != C.TIME_UNSET
                    ? manifest.serviceDescription.targetOffsetMs
                    : manifest.suggestedPresentationDelayMs != C.TIME_UNSET ? manifest.suggestedPresentationDelayMs
                    : fallbackTargetLiveOffsetMs;
            liveConfiguration = mediaItem.liveConfiguration.buildUpon().setTargetOffsetMs(targetOffsetMs).build();
            // The target offset is applied unclamped here, whereas Media3 keeps it within the live
            // configuration's minimum and maximum offsets. For example, a 60 s window with a 30 s
            // target starts playback 30 s into the window, and a 20 s window starts at 0.
            defaultPositionUs = Math.max(0, (windowEndUs - windowStartUs) - Util.msToUs(targetOffsetMs));
        } else {
            windowEndUs = manifest.durationMs == C.TIME_UNSET ? C.TIME_UNSET : Util.msToUs(manifest.durationMs);
        }
        long windowDurationUs = windowEndUs == C.TIME_UNSET ? C.TIME_UNSET : windowEndUs - windowStartUs;
        long windowStartUnixTimeMs = manifest.availabilityStartTimeMs == C.TIME_UNSET ? C.TIME_UNSET
                : manifest.availabilityStartTimeMs + Util.usToMs(windowStartUs);
        DashTimeline timeline = new DashTimeline(manifest.availabilityStartTimeMs, windowStartUnixTimeMs,
                elapsedRealtimeEpochOffsetMs, firstPeriodId, windowStartUs - firstPeriodStartUs, windowDurationUs,
                defaultPositionUs, manifest, getMediaItem(), liveConfiguration);
        refreshSourceInfo(timeline);
        if (!sideloadedManifest && manifest.dynamic && manifest.minUpdatePeriodMs != C.TIME_UNSET && handler != null) {
            // The reload is scheduled from the end of processing, with at least one second between
            // loads, so a zero update period reloads every 1000 ms. Media3 counts from the start
            // of the previous load and uses five seconds for a zero period.
            long delayMs = Math.max(manifest.minUpdatePeriodMs, 1000);
            handler.postDelayed(this::startLoadingManifest, delayMs);
        }
    }

    /** One window over the manifest's periods; period uids are Integer ids. */
    private static final class DashTimeline extends Timeline {
        private final long presentationStartTimeMs;
        private final long windowStartTimeMs;
        private final long elapsedRealtimeEpochOffsetMs;
        private final int firstPeriodId;
        private final long offsetInFirstPeriodUs;
        private final long windowDurationUs;
        private final long windowDefaultStartPositionUs;
        private final DashManifest manifest;
        private final MediaItem mediaItem;
        @Nullable private final MediaItem.LiveConfiguration liveConfiguration;

        DashTimeline(long presentationStartTimeMs, long windowStartTimeMs, long elapsedRealtimeEpochOffsetMs, int firstPeriodId,
                     long offsetInFirstPeriodUs, long windowDurationUs, long windowDefaultStartPositionUs,
                     DashManifest manifest, MediaItem mediaItem, @Nullable MediaItem.LiveConfiguration liveConfiguration) {
            this.presentationStartTimeMs = presentationStartTimeMs;
            this.windowStartTimeMs = windowStartTimeMs;
            this.elapsedRealtimeEpochOffsetMs = elapsedRealtimeEpochOffsetMs;
            this.firstPeriodId = firstPeriodId;
            this.offsetInFirstPeriodUs = offsetInFirstPeriodUs;
            this.windowDurationUs = windowDurationUs;
            this.windowDefaultStartPositionUs = windowDefaultStartPositionUs;
            this.manifest = manifest;
            this.mediaItem = mediaItem;
            this.liveConfiguration = liveConfiguration;
        }

        @Override public int getPeriodCount() { return manifest.getPeriodCount(); }

        @Override
        public Period getPeriod(int periodIndex, Period period, boolean setIdentifiers) {
            Object id = setIdentifiers ? manifest.getPeriod(periodIndex).id : null;
            Object uid = setIdentifiers ? (firstPeriodId + periodIndex) : null;
            return period.set(id, uid, 0, manifest.getPeriodDurationUs(periodIndex),
                    Util.msToUs(manifest.getPeriod(periodIndex).startMs - manifest.getPeriod(0).startMs) - offsetInFirstPeriodUs);
        }

        @Override public int getWindowCount() { return 1; }

        @Override
        public Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
            return window.set(Window.SINGLE_WINDOW_UID, mediaItem, manifest, presentationStartTimeMs, windowStartTimeMs,
                    elapsedRealtimeEpochOffsetMs, true, manifest.dynamic && manifest.minUpdatePeriodMs != C.TIME_UNSET
                            && manifest.durationMs == C.TIME_UNSET, liveConfiguration, windowDefaultStartPositionUs,
                    windowDurationUs, 0, getPeriodCount() - 1, offsetInFirstPeriodUs);
        }

        @Override
        public int getIndexOfPeriod(Object uid) {
            if (!(uid instanceof Integer)) return C.INDEX_UNSET;
            int periodIndex = (Integer) uid - firstPeriodId;
            return periodIndex < 0 || periodIndex >= getPeriodCount() ? C.INDEX_UNSET : periodIndex;
        }

        @Override
        public Object getUidOfPeriod(int periodIndex) {
            return firstPeriodId + periodIndex;
        }
    }
}
