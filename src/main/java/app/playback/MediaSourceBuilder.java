package app.playback;

import android.content.Context;
import android.net.Uri;

import androidx.media3.exoplayer.dash.DashMediaSource$Factory;
import androidx.media3.exoplayer.hls.HlsMediaSource$Factory;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.android.protocol.AndroidSourceKind;
import app.android.protocol.AndroidSourceMessage;
import app.android.protocol.HttpRequestMessage;
import app.android.protocol.MediaFormat2;
import app.android.protocol.NetworkPolicy;
import app.android.protocol.NetworkPolicyKind;
import pigeon.PlaybackMode;

/**
 * Builds media sources for one AndroidSourceMessage. Every field is fixed in the constructor and
 * reused on each createMediaSource call, and release() shuts down the RTMP registry and HTTP
 * client made here.
 */
public final class MediaSourceBuilder {
    public final R.j_2 drmSessionManager;
    public final I.n_2 loadErrorPolicy;
    public final T0.d_2 errorReporter;
    public final T0.d_2 fallbackErrorReporter;
    public final boolean seekable;
    public final MediaHttpClient adaptiveLoader;
    public final ResourceRegistry rtmpSource;
    public final RequestConfig requestConfig;
    public final IndexBuilder candidates;
    public final boolean managedDrm;
    public final boolean needsHeaders;

    public MediaSourceBuilder(AndroidSourceMessage source, NetworkConfiguration config, R.j_2 drmManager, T0.d_2 errorReporter, TaskQueue taskQueue) {
        MediaFormat2 dashFormat = MediaFormat2.DASH;
        Map emptyMap = z2.q_2.k;
        MediaFormat2 format = source.format;
        String str = source.uri;
        this.drmSessionManager = drmManager;
        this.errorReporter = errorReporter;
        AndroidSourceKind kind = source.kind;
        PlaybackMode playbackMode = source.playbackMode;
        AndroidSourceKind androidSourceKind = AndroidSourceKind.NETWORK;
        // Only a NETWORK source outside ON_DEMAND mode is non-seekable. Every other kind counts as
        // seekable whatever its playback mode.
        this.seekable = kind != androidSourceKind || playbackMode == PlaybackMode.ON_DEMAND;
        ResourceRegistry resourceRegistry;
        if (kind == androidSourceKind) {
            // The scheme test is case-insensitive. Only rtmp and rtmps network URIs get a
            // ResourceRegistry, and every other source leaves rtmpSource null.
            Set rtmpSchemes = o3.l_2.X(new String[]{"rtmp", "rtmps"});
            String lowerCase = W2.i_2.x0(str, ':').toLowerCase(Locale.ROOT);
            if (rtmpSchemes.contains(lowerCase)) {
                resourceRegistry = new ResourceRegistry(str, errorReporter);
            } else {
                resourceRegistry = null;
            }
        } else {
            resourceRegistry = null;
        }
        this.rtmpSource = resourceRegistry;
        NetworkPolicy networkPolicy = source.networkPolicy;
        // A missing network policy counts as unmanaged. managedDrm is true only for a policy whose
        // kind is MANAGED.
        this.managedDrm = (networkPolicy != null ? networkPolicy.kind : null) == NetworkPolicyKind.MANAGED;
        HttpRequestMessage httpRequestMessage = source.httpRequest;
        // A missing request, or missing header or cookie maps, fall back to the shared empty map,
        // so the code below never sees a null map.
        Map map = httpRequestMessage != null ? httpRequestMessage.headers : null;
        if (map == null) {
            map = emptyMap;
        }
        Map map2 = httpRequestMessage != null ? httpRequestMessage.cookies : null;
        if (map2 == null) {
            map2 = emptyMap;
        }
        RequestConfig requestConfig;
        // Only non-RTMP network sources get a RequestConfig. needsHeaders, the candidate index and
        // adaptiveLoader are all gated on it being non-null.
        if (kind == androidSourceKind && resourceRegistry == null) {
            g3.n_2 urlBuilder = new g3.n_2();
            urlBuilder.c(null, str);
            g3.o_2 url = urlBuilder.a();
            boolean adaptive;
            // A declared HLS or DASH format is adaptive. Any other format is decided from the
            // lowercased URL path, checked against .m3u8 and .mpd.
            if (!z2.i_2.q0(new MediaFormat2[]{MediaFormat2.HLS, dashFormat}).contains(format)) {
                g3.n_2 pathBuilder = new g3.n_2();
                pathBuilder.c(null, str);
                String path = pathBuilder.a().b().toLowerCase(Locale.ROOT);
                adaptive = W2.q_2.b0(path, ".m3u8", false) || W2.q_2.b0(path, ".mpd", false);
            } else {
                adaptive = true;
            }
            requestConfig = new RequestConfig(url, map, map2, adaptive);
        } else {
            requestConfig = null;
        }
        this.requestConfig = requestConfig;
        // Headers are forwarded when the second map is set or a credential header is present.
        boolean needsHeaders;
        if (this.requestConfig == null) {
            needsHeaders = false;
        } else if (map2.isEmpty()) {
            needsHeaders = false;
            for (String key : (Set<String>) map.keySet()) {
                if (W2.q_2.c0(key, "Authorization") || W2.q_2.c0(key, "Cookie") || W2.q_2.c0(key, "Proxy-Authorization")) {
                    needsHeaders = true;
                    break;
                }
            }
        } else {
            needsHeaders = true;
        }
        this.needsHeaders = needsHeaders;
        IndexBuilder indexBuilder = null;
        // The candidate index exists only under managed DRM with no drmSessionManager, for an HTTP
        // source that is DASH by format or by .mpd path. Its cache starts empty.
        if (this.managedDrm && this.drmSessionManager == null && this.requestConfig != null) {
            boolean dash = format == dashFormat;
            if (!dash) {
                g3.n_2 pathBuilder = new g3.n_2();
                pathBuilder.c(null, str);
                String path = pathBuilder.a().b().toLowerCase(Locale.ROOT);
                dash = W2.q_2.b0(path, ".mpd", false);
            }
            if (dash) {
                indexBuilder = new IndexBuilder();
                indexBuilder.cache = emptyMap;
            }
        }
        this.candidates = indexBuilder;
        MediaHttpClient mediaHttpClient = null;
        RequestConfig requestConfig2 = this.requestConfig;
        if (requestConfig2 != null) {
            // The network configuration reaches the client only under managed DRM, and the
            // candidatesFor lookup only when an index was built.
            NetworkConfiguration networkConfiguration = this.managedDrm ? config : null;
            T0.d_2 reporter = this.errorReporter;
            X2.c0_2 candidatesFor = this.candidates != null ? new X2.c0_2(1, this.candidates, IndexBuilder.class, "candidatesFor", "candidatesFor(Lokhttp3/HttpUrl;)Ljava/util/List;", 0, 0, 12) : null;
            mediaHttpClient = new MediaHttpClient(requestConfig2, networkConfiguration, taskQueue, candidatesFor, reporter, 148);
        }
        this.adaptiveLoader = mediaHttpClient;
        // Managed-DRM and RTMP sources use StreamLoadErrorPolicy, and every other source shares
        // the other policy.
        this.loadErrorPolicy = (!this.managedDrm && this.rtmpSource == null) ? new I.n_2(-1) : new StreamLoadErrorPolicy(0);
        this.fallbackErrorReporter = new T0.d_2(13);
    }

    /**
     * Source types are tried in a fixed order: RTMP, DASH with a session manager, DASH without
     * one, HLS, then progressive. An item matching both the DASH and HLS tests is built as DASH.
     */
    public final a0.a_2 createMediaSource(Context context, E.G_2 mediaItem) {
        ResourceRegistry resourceRegistry = this.rtmpSource;
        if (resourceRegistry != null) {
            RtmpDataSourceFactory rtmpDataSourceFactory;
            // The generation is read under the registry's lock, so the factory records a single
            // consistent value.
            synchronized (resourceRegistry) {
                long generation = resourceRegistry.generation;
                rtmpDataSourceFactory = new RtmpDataSourceFactory(resourceRegistry, generation);
            }
            Q0.d_2 extractorsFactory = new Q0.d_2(13);
            G0.j_2 extractorFactory = new G0.j_2(17, extractorsFactory);
            I.n_2 loadErrorHandlingPolicy = this.loadErrorPolicy;
            Objects.requireNonNull(loadErrorHandlingPolicy, "MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
            mediaItem.b.getClass();
            mediaItem.b.getClass();
            mediaItem.b.getClass();
            R.h_2 unsupportedDrm = R.j_2.a;
            // The RTMP source is built without this builder's drmSessionManager.
            return new a0.k0_2(mediaItem, rtmpDataSourceFactory, extractorFactory, unsupportedDrm, loadErrorHandlingPolicy, 1048576, true, null);
        }
        MediaHttpClient mediaHttpClient = this.adaptiveLoader;
        A1.e_2 dataSourceFactory;
        // Without an HTTP client, the context-based default data source is used. Otherwise HTTP
        // reads go through mediaHttpClient.
        if (mediaHttpClient == null) {
            dataSourceFactory = new A1.e_2(context, 9);
        } else {
            A1.e_2 httpDataSourceFactory = new A1.e_2(mediaHttpClient);
            dataSourceFactory = new A1.e_2(context, httpDataSourceFactory);
        }
        E.D_2 localConfiguration = mediaItem.b;
        String mimeType = localConfiguration != null ? localConfiguration.b : null;
        boolean isHls;
        // A missing local configuration or path means not HLS. Uri.getPath drops the query, so
        // "/a/b.m3u8?t=1" is checked as "/a/b.m3u8".
        if (Objects.equals(mimeType, "application/x-mpegURL") || Objects.equals(mimeType, "application/vnd.apple.mpegurl")) {
            isHls = true;
        } else {
            Uri uri = localConfiguration != null ? localConfiguration.a : null;
            String path = uri != null ? uri.getPath() : null;
            isHls = path != null && W2.q_2.b0(path.toLowerCase(Locale.ROOT), ".m3u8", false);
        }
        boolean isDash;
        if (Objects.equals(mimeType, "application/dash+xml")) {
            isDash = true;
        } else {
            Uri uri = localConfiguration != null ? localConfiguration.a : null;
            String path = uri != null ? uri.getPath() : null;
            isDash = path != null && W2.q_2.b0(path.toLowerCase(Locale.ROOT), ".mpd", false);
        }
        // With a session manager, the library DASH factory is used, and its manifest parser gets
        // no candidate index.
        if (isDash && this.drmSessionManager != null) {
            DashMediaSource$Factory dashMediaSource$Factory = new DashMediaSource$Factory(dataSourceFactory);
            dashMediaSource$Factory.c = new G0.j_2(18, this);
            RequestConfig requestConfig = this.requestConfig;
            dashMediaSource$Factory.h = new DashManifestParser(requestConfig, null);
            I.n_2 loadErrorHandlingPolicy2 = this.loadErrorPolicy;
            Objects.requireNonNull(loadErrorHandlingPolicy2, "MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
            dashMediaSource$Factory.e = loadErrorHandlingPolicy2;
            return dashMediaSource$Factory.f(mediaItem);
        }
        // Without a session manager, DASH goes through DashProgramSource, which takes the
        // candidate index (possibly null) and the fallback reporter.
        if (isDash) {
            RequestConfig requestConfig2 = this.requestConfig;
            IndexBuilder indexBuilder = this.candidates;
            DashManifestParser dashManifestParser = new DashManifestParser(requestConfig2, indexBuilder);
            I.n_2 loadErrorHandlingPolicy3 = this.loadErrorPolicy;
            T0.d_2 fallbackReporter = this.fallbackErrorReporter;
            return new DashProgramSource(mediaItem, dataSourceFactory, dashManifestParser, loadErrorHandlingPolicy3, fallbackReporter);
        }
        if (isHls) {
            HlsMediaSource$Factory hlsMediaSource$Factory = new HlsMediaSource$Factory(dataSourceFactory);
            I.n_2 loadErrorHandlingPolicy4 = this.loadErrorPolicy;
            Objects.requireNonNull(loadErrorHandlingPolicy4, "MediaSource.Factory#setLoadErrorHandlingPolicy no longer handles null by instantiating a new DefaultLoadErrorHandlingPolicy. Explicitly construct and pass an instance in order to retain the old behavior.");
            hlsMediaSource$Factory.j = loadErrorHandlingPolicy4;
            // The constructor sets needsHeaders only when requestConfig is non-null, so the null
            // check below is a guard only.
            if (this.needsHeaders) {
                Object parserCompanion = a3.f_2.n;
                RequestConfig requestConfig3 = this.requestConfig;
                if (requestConfig3 == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                hlsMediaSource$Factory.f = new a3.f_2(requestConfig3);
            }
            return hlsMediaSource$Factory.f(mediaItem);
        }
        // The progressive fallback passes the constructor's seekable flag to its extractor setup.
        boolean seekable = this.seekable;
        I.t_2 progressiveExtractors = new I.t_2(seekable);
        a0.y_2 progressiveFactory = new a0.y_2(dataSourceFactory, progressiveExtractors);
        progressiveFactory.g(this.loadErrorPolicy);
        a0.a_2 mediaSource = progressiveFactory.f(mediaItem);
        return mediaSource;
    }

    /**
     * Either part may be absent and is then skipped.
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
