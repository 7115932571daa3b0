/*
 * Turns one source message into a Media3 MediaSource. The constructor classifies the source once.
 * A network RTMP or RTMPS locator gets a ResourceRegistry and a LiveStreamGate. Any other network
 * locator gets a RequestConfig and an OkHttp-based MediaHttpClient. The network policy picks the
 * load error policy and, for DASH without a DRM manager, an IndexBuilder. createMediaSource then
 * tries RTMP-as-FLV, DASH with DRM, DashProgramSource, HLS and plain progressive in that order,
 * and the chosen branch reuses the loader, error policy and gap groups built here. reset and
 * release drop the live connections without rebuilding anything.
 */
package app.playback;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.MapsKt;
import okhttp3.HttpUrl;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.exoplayer.source.BundledExtractorsAdapter;
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DataSource;
import androidx.media3.common.MediaItem;
import android.content.Context;
import android.net.Uri;

import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.flv.FlvExtractor;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.android.protocol.AndroidSourceKind;
import app.android.protocol.AndroidSourceMessage;
import app.android.protocol.HttpRequestMessage;
import app.android.protocol.ContainerFormat;
import app.android.protocol.NetworkPolicy;
import app.android.protocol.NetworkPolicyKind;
import app.android.protocol.PlaybackMode;

public final class MediaSourceBuilder {
    public final DrmSessionManager drmSessionManager;
    public final DefaultLoadErrorHandlingPolicy loadErrorPolicy;
    public final ByteCounter byteCounter;
    public final GapGroups gapGroups;
    public final LiveStreamGate liveGate;
    public ManifestRefresher manifestRefresher;
    public final boolean seekable;
    public final MediaHttpClient adaptiveLoader;
    public final ResourceRegistry rtmpSource;
    public final RequestConfig requestConfig;
    public final IndexBuilder candidates;
    public final boolean managedDrm;
    public final boolean needsHeaders;

    public MediaSourceBuilder(AndroidSourceMessage source, NetworkConfiguration config, DrmSessionManager drmManager, ByteCounter byteCounter, kotlin.jvm.functions.Function2 taskQueue) {
        ContainerFormat dashFormat = ContainerFormat.DASH;
        Map emptyMap = MapsKt.emptyMap();
        ContainerFormat format = source.format;
        String locator = source.locator;
        this.drmSessionManager = drmManager;
        this.byteCounter = byteCounter;
        AndroidSourceKind kind = source.kind;
        PlaybackMode playbackMode = source.intent;
        AndroidSourceKind androidSourceKind = AndroidSourceKind.NETWORK;
        // A non-network source is always seekable. A network source is seekable only in ON_DEMAND
        // mode. The flag is used only by the final progressive branch of createMediaSource.
        this.seekable = kind != androidSourceKind || playbackMode == PlaybackMode.ON_DEMAND;
        ResourceRegistry resourceRegistry;
        if (kind == androidSourceKind) {
            Set rtmpSchemes = SetsKt.setOf(new String[]{"rtmp", "rtmps"});
            String scheme = StringsKt.substringBefore(locator, ':', locator).toLowerCase(Locale.ROOT);
            if (rtmpSchemes.contains(scheme)) {
                // The registry shares the byte counter, so RTMP traffic is counted with the rest.
                resourceRegistry = new ResourceRegistry(locator, byteCounter);
            } else {
                resourceRegistry = null;
            }
        } else {
            resourceRegistry = null;
        }
        this.rtmpSource = resourceRegistry;
        // A live RTMP source gets the gate through which the session suspends and resumes it.
        this.liveGate = resourceRegistry != null ? new LiveStreamGate() : null;
        NetworkPolicy networkPolicy = source.networkPolicy;
        // A missing policy gives a null kind, which counts as not managed.
        this.managedDrm = (networkPolicy != null ? networkPolicy.kind : null) == NetworkPolicyKind.MANAGED;
        HttpRequestMessage httpRequestMessage = source.request;
        // A missing request, header map or credential map becomes an empty map, so the later
        // checks need no null handling.
        Map headers = httpRequestMessage != null ? httpRequestMessage.headers : null;
        if (headers == null) {
            headers = emptyMap;
        }
        Map credentials = httpRequestMessage != null ? httpRequestMessage.credentials : null;
        if (credentials == null) {
            credentials = emptyMap;
        }
        RequestConfig requestConfig;
        // Only a non-RTMP network source gets a request config. Local and RTMP sources get none,
        // and so they also get no MediaHttpClient or IndexBuilder.
        if (kind == androidSourceKind && resourceRegistry == null) {
            HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
            urlBuilder.parse$okhttp(null, locator);
            HttpUrl url = urlBuilder.build();
            boolean adaptive;
            if (!CollectionsKt.listOf(new ContainerFormat[]{ContainerFormat.HLS, dashFormat}).contains(format)) {
                HttpUrl.Builder pathBuilder = new HttpUrl.Builder();
                pathBuilder.parse$okhttp(null, locator);
                String path = pathBuilder.build().encodedPath().toLowerCase(Locale.ROOT);
                adaptive = StringsKt.endsWith(path, ".m3u8", false) || StringsKt.endsWith(path, ".mpd", false);
            } else {
                adaptive = true;
            }
            requestConfig = new RequestConfig(url, headers, credentials, adaptive);
        } else {
            requestConfig = null;
        }
        this.requestConfig = requestConfig;
        // Headers are forwarded when the credentials map is set or a credential header is present.
        boolean needsHeaders;
        if (this.requestConfig == null) {
            needsHeaders = false;
        } else if (credentials.isEmpty()) {
            needsHeaders = false;
            for (String key : (Set<String>) headers.keySet()) {
                if (StringsKt.equals(key, "Authorization", true) || StringsKt.equals(key, "Cookie", true) || StringsKt.equals(key, "Proxy-Authorization", true)) {
                    needsHeaders = true;
                    break;
                }
            }
        } else {
            needsHeaders = true;
        }
        this.needsHeaders = needsHeaders;
        IndexBuilder indexBuilder = null;
        // An index is built only under the managed policy, with no DRM manager and an HTTP source,
        // when the format is DASH or the path ends in .mpd. Since drmSessionManager is final, the
        // index and a DRM manager never coexist.
        if (this.managedDrm && this.drmSessionManager == null && this.requestConfig != null) {
            boolean dash = format == dashFormat;
            if (!dash) {
                HttpUrl.Builder pathBuilder = new HttpUrl.Builder();
                pathBuilder.parse$okhttp(null, locator);
                String path = pathBuilder.build().encodedPath().toLowerCase(Locale.ROOT);
                dash = StringsKt.endsWith(path, ".mpd", false);
            }
            if (dash) {
                indexBuilder = new IndexBuilder();
                indexBuilder.index = emptyMap;
            }
        }
        this.candidates = indexBuilder;
        MediaHttpClient mediaHttpClient = null;
        if (requestConfig != null) {
            // The network configuration is passed to the client only under the managed policy.
            NetworkConfiguration networkConfiguration = this.managedDrm ? config : null;
            // Exposes the index's candidatesFor as a one-argument function for the client; it is
            // null when there is no index.
            app.util.BoundFunctionReference candidatesFor = this.candidates != null ? new app.util.BoundFunctionReference(1, this.candidates, IndexBuilder.class, "candidatesFor", "candidatesFor(Lokhttp3/HttpUrl;)Ljava/util/List;", 0, 0, 12) : null;
            mediaHttpClient = new MediaHttpClient(requestConfig, networkConfiguration, taskQueue, candidatesFor, this.byteCounter, 148);
        }
        this.adaptiveLoader = mediaHttpClient;
        // The field's type means StreamLoadErrorPolicy extends DefaultLoadErrorHandlingPolicy. The
        // managed policy or an RTMP source selects StreamLoadErrorPolicy; every other source gets
        // the default policy.
        this.loadErrorPolicy = (!this.managedDrm && this.rtmpSource == null) ? new DefaultLoadErrorHandlingPolicy(-1) : new StreamLoadErrorPolicy(0);
        // Shared with DashProgramSource and read by isDashGapGroup.
        this.gapGroups = new GapGroups();
    }

    /**
     * Returns the first matching kind of source: RTMP, DASH with a DRM manager, DASH without one,
     * HLS, then progressive for everything else.
     */
    public final MediaSource createMediaSource(Context context, MediaItem mediaItem) {
        ResourceRegistry resourceRegistry = this.rtmpSource;
        if (resourceRegistry != null) {
            SourceProvider rtmpDataSourceFactory;
            // The generation is read under the registry's monitor. This ties the new provider to
            // the connection generation current at creation; invalidate, called from reset and
            // release, moves later reads to a new one.
            synchronized (resourceRegistry) {
                long generation = resourceRegistry.generation;
                rtmpDataSourceFactory = new SourceProvider(resourceRegistry, generation);
            }
            // The RTMP payload is demuxed only as FLV.
            ExtractorsFactory extractorsFactory = FlvExtractor.FACTORY;
            ProgressiveMediaExtractor.Factory extractorFactory = playerId -> new BundledExtractorsAdapter(extractorsFactory);
            DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = this.loadErrorPolicy;
            Objects.requireNonNull(loadErrorHandlingPolicy, "MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
            // Each getClass call throws NullPointerException when the item has no local
            // configuration, so an RTMP item without a URI fails here.
            mediaItem.localConfiguration.getClass();
            mediaItem.localConfiguration.getClass();
            mediaItem.localConfiguration.getClass();
            // RTMP playback ignores drmSessionManager and reports DRM as unsupported for every
            // item.
            DrmSessionManager unsupportedDrm = DrmSessionManager.DRM_UNSUPPORTED;
            // The loader checks whether to keep loading once every 1048576 bytes (1 MiB).
            return new ProgressiveMediaSource.Factory(rtmpDataSourceFactory, extractorFactory).setDrmSessionManagerProvider(item -> unsupportedDrm).setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(1048576).createMediaSource(mediaItem);
        }
        MediaHttpClient mediaHttpClient = this.adaptiveLoader;
        DataSource.Factory dataSourceFactory;
        // With no HTTP client, DefaultDataSource uses its own HTTP stack; this is the path for
        // local sources and RTMP.
        if (mediaHttpClient == null) {
            dataSourceFactory = new DefaultDataSource.Factory(context);
        } else {
            // The type of this factory's argument means MediaHttpClient is an OkHttp Call.Factory,
            // so every HTTP request of the source goes through it.
            OkHttpDataSource.Factory httpDataSourceFactory = new OkHttpDataSource.Factory(mediaHttpClient);
            dataSourceFactory = new DefaultDataSource.Factory(context, httpDataSourceFactory);
        }
        MediaItem.LocalConfiguration localConfiguration = mediaItem.localConfiguration;
        String mimeType = localConfiguration != null ? localConfiguration.mimeType : null;
        boolean isHls;
        // The MIME type is checked first and the URI path suffix second. For example, a null MIME
        // type with path "/live/Master.M3U8" is detected as HLS.
        if (Objects.equals(mimeType, "application/x-mpegURL") || Objects.equals(mimeType, "application/vnd.apple.mpegurl")) {
            isHls = true;
        } else {
            Uri uri = localConfiguration != null ? localConfiguration.uri : null;
            String path = uri != null ? uri.getPath() : null;
            isHls = path != null && StringsKt.endsWith(path.toLowerCase(Locale.ROOT), ".m3u8", false);
        }
        boolean isDash;
        if (Objects.equals(mimeType, "application/dash+xml")) {
            isDash = true;
        } else {
            Uri uri = localConfiguration != null ? localConfiguration.uri : null;
            String path = uri != null ? uri.getPath() : null;
            isDash = path != null && StringsKt.endsWith(path.toLowerCase(Locale.ROOT), ".mpd", false);
        }
        // The parser here gets no candidate index; because of the rule set in the constructor,
        // there is never one to pass when a DRM manager exists.
        if (isDash && this.drmSessionManager != null) {
            DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(dataSourceFactory);
            dashFactory.setDrmSessionManagerProvider(new SourceDrmProvider(18, this));
            dashFactory.setManifestParser(new DashManifestParser(this.requestConfig, null));
            Objects.requireNonNull(this.loadErrorPolicy, "MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
            dashFactory.setLoadErrorHandlingPolicy(this.loadErrorPolicy);
            return dashFactory.createMediaSource(mediaItem);
        }
        if (isDash) {
            // The candidate index and gap groups reach the DASH programme source only in this
            // branch.
            DashManifestParser dashManifestParser = new DashManifestParser(this.requestConfig, this.candidates);
            return new DashProgramSource(mediaItem, dataSourceFactory, dashManifestParser, this.loadErrorPolicy, this.gapGroups);
        }
        if (isHls) {
            HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
            Objects.requireNonNull(this.loadErrorPolicy, "MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
            hlsFactory.setLoadErrorHandlingPolicy(this.loadErrorPolicy);
            // needsHeaders is true only when requestConfig is non-null, so with the constructor's
            // values the throw below cannot fire.
            if (this.needsHeaders) {
                if (this.requestConfig == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                // The playlist parser gets the request config only when the headers need
                // forwarding.
                hlsFactory.setPlaylistParserFactory(new HlsUrlRecorder(this.requestConfig));
            }
            return hlsFactory.createMediaSource(mediaItem);
        }
        boolean seekable = this.seekable;
        // The seekable flag decides how the progressive extractors are set up.
        ProgressiveExtractorsFactory progressiveExtractors = new ProgressiveExtractorsFactory(seekable);
        ProgressiveMediaSource.Factory progressiveFactory = new ProgressiveMediaSource.Factory(dataSourceFactory, progressiveExtractors);
        progressiveFactory.setLoadErrorHandlingPolicy(this.loadErrorPolicy);
        MediaSource mediaSource = progressiveFactory.createMediaSource(mediaItem);
        return mediaSource;
    }

    /**
     * Drops the connections of the current attempt before a reconnect or reload: RTMP connections
     * of the old generation are closed (later reads see a new generation) and HTTP calls in
     * flight are cancelled. The builder stays usable.
     */
    public final void reset() {
        ResourceRegistry resourceRegistry = this.rtmpSource;
        if (resourceRegistry != null) {
            resourceRegistry.invalidate();
        }
        MediaHttpClient mediaHttpClient = this.adaptiveLoader;
        if (mediaHttpClient != null) {
            mediaHttpClient.cancelAll();
        }
    }

    /** Whether the track group belongs to a silent gap between DASH programmes. */
    public final boolean isDashGapGroup(androidx.media3.common.TrackGroup trackGroup) {
        // A group counts as a gap whenever it has any entry in groupCounts, whatever its count.
        // The lookup holds the GapGroups monitor.
        GapGroups groups = this.gapGroups;
        synchronized (groups) {
            return groups.groupCounts.containsKey(trackGroup);
        }
    }

    /**
     * Takes the same steps as reset. The DRM session manager passed to the constructor is not
     * released here.
     */
    public final void release() {
        ResourceRegistry resourceRegistry = this.rtmpSource;
        if (resourceRegistry != null) {
            resourceRegistry.invalidate();
        }
        MediaHttpClient mediaHttpClient = this.adaptiveLoader;
        if (mediaHttpClient != null) {
            mediaHttpClient.cancelAll();
        }
    }
}
