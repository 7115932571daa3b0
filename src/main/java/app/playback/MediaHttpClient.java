/*
 * Call factory for media requests that builds one OkHttp client and hands out MediaCall objects
 * tracked in a concurrent set. The constructor copies every setting of a default OkHttpClient and
 * turns off automatic redirects. It adds network interceptors: a byte counter when a ByteCounter
 * is given, and a timeout and retry-status interceptor when a NetworkConfiguration is given. A
 * NetworkConfiguration also supplies a RetryPolicy and the redirect limit. cancelAll and shutdown
 * act on the tracked calls and on the client's pool and dispatcher. parseContentRange turns a
 * Content-Range header into a start, end and total triple.
 */
package app.playback;

import app.network.RetryPolicy;
import app.util.BoundFunctionReference;
import app.android.errors.ThrowableDescriber;
import app.playback.NamedThreadFactory;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class MediaHttpClient implements Call.Factory {
    /**
     * A single static pool shared by all instances. A cached pool creates threads on demand and
     * reuses idle ones.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory(1));
    public final RequestConfig requestConfig;
    public final NetworkConfiguration config;
    public final WallClock clock;
    public final Function2 failureHook;
    public final Function1 candidatesFor;
    /**
     * May be null. When it is null, no byte-counting interceptor is added.
     */
    public final ByteCounter byteCounter;
    public final ThrowableDescriber describer;
    public final OkHttpClient okHttpClient;
    /**
     * Null when no NetworkConfiguration was given.
     */
    public final RetryPolicy retryPolicy;
    /**
     * Built in the constructor, with the redirect limit stored in body and the request config
     * stored in codecs.
     */
    public final CodecList redirectFollower;
    /**
     * Holds the calls created by newCall until cancelAll removes them. It is a concurrent key set,
     * so newCall and cancelAll may run on different threads.
     */
    public final ConcurrentHashMap.KeySetView activeCalls;

    /**
     * requestConfig must be non-null. config and byteCounter may be null, and each null one drops
     * the matching interceptor below.
     */
    public MediaHttpClient(RequestConfig requestConfig, NetworkConfiguration config, Function2 failureHook, Function1 candidatesForArgument, ByteCounter byteCounter, int defaultsMask) {
        SharedScheduler scheduler = SharedScheduler.instance;
        // Built only to read OkHttp's default settings. Its dispatcher and connection pool become
        // the new client's own.
        OkHttpClient defaults = new OkHttpClient();
        ThrowableDescriber describer = new ThrowableDescriber(21);
        Intrinsics.checkNotNullParameter(requestConfig, "credentials");
        // Bit 0x20 marks the candidatesFor argument as omitted.
        Function1 candidatesFor;
        if ((defaultsMask & 0x20) != 0) {
            candidatesFor = null;
        } else {
            candidatesFor = candidatesForArgument;
        }

        this.requestConfig = requestConfig;
        this.config = config;
        // The clock is always the shared scheduler, whatever the arguments.
        this.clock = scheduler;
        this.failureHook = failureHook;
        this.candidatesFor = candidatesFor;
        this.byteCounter = byteCounter;
        this.describer = describer;

        // Each default setting is copied onto the builder, so the new client behaves like the
        // default one except where it is changed below.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.dispatcher(defaults.dispatcher());
        builder.connectionPool(defaults.connectionPool());
        List interceptors = builder.interceptors();
        CollectionsKt.addAll(interceptors, defaults.interceptors());
        List defaultNetworkInterceptors = defaults.networkInterceptors();
        List networkInterceptors = builder.networkInterceptors();
        CollectionsKt.addAll(networkInterceptors, defaultNetworkInterceptors);
        builder.eventListenerFactory(defaults.eventListenerFactory());
        builder.retryOnConnectionFailure(defaults.retryOnConnectionFailure());
        builder.authenticator(defaults.authenticator());
        builder.cookieJar(defaults.cookieJar());
        builder.cache(defaults.cache());
        builder.dns(defaults.dns());
        builder.proxy(defaults.proxy());
        builder.proxySelector(defaults.proxySelector());
        builder.proxyAuthenticator(defaults.proxyAuthenticator());
        builder.socketFactory(defaults.socketFactory());
        builder.connectionSpecs(defaults.connectionSpecs());
        builder.protocols(defaults.protocols());
        builder.hostnameVerifier(defaults.hostnameVerifier());
        builder.certificatePinner(defaults.certificatePinner());
        builder.callTimeout(defaults.callTimeoutMillis(), TimeUnit.MILLISECONDS);
        builder.connectTimeout(defaults.connectTimeoutMillis(), TimeUnit.MILLISECONDS);
        builder.readTimeout(defaults.readTimeoutMillis(), TimeUnit.MILLISECONDS);
        builder.writeTimeout(defaults.writeTimeoutMillis(), TimeUnit.MILLISECONDS);
        // Redirect responses, including HTTP-to-HTTPS ones, are returned to the caller rather than
        // followed inside OkHttp. The limit is kept on redirectFollower below.
        builder.followRedirects(false);
        builder.followSslRedirects(false);
        if (byteCounter != null) {
            // Kind 0 wraps each response body so that bytes read from the network are added to
            // byteCounter.
            networkInterceptors.add(new MediaResponseInterceptor(this, 0));
        }

        if (config != null) {
            // With a configuration, OkHttp's own retry on connection failure is off and the
            // configured timeouts replace the defaults. The write timeout reuses readTimeoutMs.
            builder.retryOnConnectionFailure(false);
            Intrinsics.checkNotNullParameter(TimeUnit.MILLISECONDS, "unit");
            builder.connectTimeout(config.connectTimeoutMs, TimeUnit.MILLISECONDS);
            builder.readTimeout(config.readTimeoutMs, TimeUnit.MILLISECONDS);
            builder.writeTimeout(config.readTimeoutMs, TimeUnit.MILLISECONDS);
            // Kind 1 reapplies the read timeout to the body source and rewrites statuses 408, 421
            // and 503 to 599.
            networkInterceptors.add(new MediaResponseInterceptor(this, 1));
        }

        this.okHttpClient = builder.build();

        if (config != null) {
            // The retry policy reads wall time through a bound reference to clock.wallTimeMs.
            this.retryPolicy = new RetryPolicy(config, new BoundFunctionReference(0, this.clock, WallClock.class, "wallTimeMs", "wallTimeMs()J", 0, 0, 2));
        } else {
            this.retryPolicy = null;
        }

        int redirectLimit;
        if (config != null) {
            redirectLimit = config.maxRedirects;
        } else {
            // Without a configuration, the redirect limit is 20.
            redirectLimit = 20;
        }

        Intrinsics.checkNotNullParameter(requestConfig, "credentials");
        CodecList redirectFollower = new CodecList();
        redirectFollower.body = redirectLimit;
        redirectFollower.codecs = requestConfig;
        this.redirectFollower = redirectFollower;
        this.activeCalls = ConcurrentHashMap.newKeySet();
    }

    @Override
    public final Call newCall(Request request) {
        // Every call is recorded in activeCalls so that cancelAll can reach it.
        MediaCall call = new MediaCall(this, request);
        activeCalls.add(call);
        return call;
    }

    public final void cancelAll() {
        ConcurrentHashMap.KeySetView calls = this.activeCalls;
        Intrinsics.checkNotNullExpressionValue(calls, "calls");
        // Cancelling from a copy means the loop does not walk the live set while other threads add
        // to it.
        List snapshot = CollectionsKt.toList(calls);
        Iterator iterator = snapshot.iterator();

        while (iterator.hasNext()) {
            ((MediaCall) iterator.next()).cancel();
        }

        // Only the cancelled calls are dropped; a call started meanwhile stays tracked.
        calls.removeAll(snapshot);
    }

    public final void shutdown() {
        this.cancelAll();
        ConnectionPool pool = this.okHttpClient.connectionPool();
        // Idle connections are closed; busy ones stay in the pool. Cleanup is cancelled only once
        // no pooled connection remains. (OkHttp's ConnectionPool.evictAll, which does exactly this.)
        pool.evictAll();

        ((ThreadPoolExecutor) this.okHttpClient.dispatcher().executorService()).shutdown();
    }

    /**
     * Returns null when the header is missing, when it does not match exactly, when a number does
     * not fit in a long, or when the values break first <= last < total. For example, "bytes
     * 0-499/1000" gives (0, 499, 1000), while "bytes 500-499/1000" and "bytes 0-1000/1000" both
     * give null.
     */
    public static final Triple parseContentRange(MediaHttpClient client, Response response) {

        Pattern pattern = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        String header = response.header("Content-Range");
        Triple range = null;

        if (header != null) {
            Matcher matcher = pattern.matcher(header);
            Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
            MatchResult match;
            if (!matcher.matches()) {
                match = null;
            } else {
                match = matcher.toMatchResult();
            }

            if (match != null) {
                MatchResult groups = match;
                // toLongOrNull returns null for digit strings too large for a long, which ends
                // parsing with a null result.
                Long first = StringsKt.toLongOrNull(groups.group(1));
                if (first != null) {
                    long firstValue = first;
                    Long last = StringsKt.toLongOrNull(groups.group(2));
                    if (last != null) {
                        long lastValue = last;
                        Long total = StringsKt.toLongOrNull(groups.group(3));
                        if (total != null) {
                            long totalValue = total;
                            if (firstValue <= lastValue && lastValue < totalValue) {
                                range = new Triple(first, last, total);
                            }
                        }
                    }
                }
            }
        }

        return range;
    }
}
