package app.playback;

import kotlin.jvm.internal.Intrinsics;

import app.network.SessionEventSink;
import app.util.BoundFunctionReference;
import app.util.ChunkWriter;
import app.util.NamedThreadFactory;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP client that counts bytes, applies network settings, tracks active calls and can cancel or
 * shut down all of them.
 */
public final class MediaHttpClient implements g3.d_2 {
    /**
     * One cached pool shared by every client instance.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory(1));
    public final MediaCredentials credentials;
    public final NetworkConfiguration config;
    public final WallClock clock;
    public final M2.Function2 bridge;
    public final M2.Function1 handler;
    public final ChunkWriter byteCounter;
    public final ChunkWriter requestCounter;
    public final g3.s_2 clientConfig;
    public final SessionEventSink rangeDetector;
    public final CodecList connectionTracker;
    public final ConcurrentHashMap.KeySetView activeCalls;

    public MediaHttpClient(MediaCredentials credentials, NetworkConfiguration config, M2.Function2 testHook, X2.c0_2 handlerArgument, ChunkWriter byteCounter, int defaultsMask) {
        // The shared scheduler serves as this client's wall clock.
        SharedScheduler scheduler = SharedScheduler.instance;
        g3.s_2 defaults = new g3.s_2(new g3.r_2());
        ChunkWriter requestCounter = new ChunkWriter(21);
        Intrinsics.checkNotNullParameter(credentials, "credentials");
        SessionEventSink noSink = null;
        // Bit 0x20 marks the handler argument as omitted.
        X2.c0_2 handler;
        if ((defaultsMask & 0x20) != 0) {
            handler = null;
        } else {
            handler = handlerArgument;
        }

        this.credentials = credentials;
        this.config = config;
        this.clock = scheduler;
        this.bridge = testHook;
        this.handler = handler;
        this.byteCounter = byteCounter;
        this.requestCounter = requestCounter;

        // Copies every default setting into a new builder so the additions below leave the
        // defaults untouched.
        g3.r_2 builder = new g3.r_2();
        builder.a = defaults.k;
        builder.b = defaults.l;
        ArrayList interceptors = builder.c;
        z2.n_2.u0(defaults.m, interceptors);
        List defaultNetworkInterceptors = defaults.n;
        ArrayList networkInterceptors = builder.d;
        z2.n_2.u0(defaultNetworkInterceptors, networkInterceptors);
        builder.e = defaults.o;
        builder.f = defaults.p;
        builder.g = defaults.q;
        builder.j = defaults.t;
        builder.k = defaults.u;
        builder.l = defaults.v;
        builder.m = defaults.w;
        builder.n = defaults.x;
        builder.o = defaults.y;
        builder.p = defaults.z;
        builder.q = defaults.A;
        builder.r = defaults.B;
        builder.s = defaults.C;
        builder.t = defaults.D;
        builder.u = defaults.E;
        builder.v = defaults.F;
        builder.w = defaults.G;
        builder.x = defaults.H;
        builder.y = defaults.I;
        builder.z = defaults.J;
        builder.A = defaults.K;
        // Both flags are cleared for every client, with or without a configuration.
        builder.h = false;
        builder.i = false;
        // Byte counting is added only when a counter is given.
        if (byteCounter != null) {
            networkInterceptors.add(new MediaResponseInterceptor(this, 0));
        }

        if (config != null) {
            // With a configuration the timeouts are replaced and the status interceptor is
            // installed after the counting one.
            builder.f = false;
            Intrinsics.checkNotNullParameter(TimeUnit.MILLISECONDS, "unit");
            builder.w = h3.b_2.b();
            builder.x = h3.b_2.b();
            builder.v = h3.b_2.b();
            networkInterceptors.add(new MediaResponseInterceptor(this, 1));
        }

        this.clientConfig = new g3.s_2(builder);

        if (config != null) {
            this.rangeDetector = new SessionEventSink(config, new BoundFunctionReference(0, this.clock, WallClock.class, "wallTimeMs", "wallTimeMs()J", 0, 0, 2));
        } else {
            this.rangeDetector = noSink;
        }

        int redirectLimit;
        if (config != null) {
            redirectLimit = config.maxRedirects;
        } else {
            // Without a configuration the redirect limit falls back to 20.
            redirectLimit = 20;
        }

        Intrinsics.checkNotNullParameter(credentials, "credentials");
        CodecList tracker = new CodecList();
        tracker.limit = redirectLimit;
        tracker.credentials = credentials;
        this.connectionTracker = tracker;
        // Concurrent set because calls are added and cancelled from different threads.
        this.activeCalls = ConcurrentHashMap.newKeySet();
    }

    @Override
    public final g3.e_2 a(N.j_2 request) {
        MediaCall call = new MediaCall(this, request);
        activeCalls.add(call);
        return call;
    }

    public final void cancelAll() {
        ConcurrentHashMap.KeySetView calls = this.activeCalls;
        Intrinsics.checkNotNullExpressionValue(calls, "calls");
        // Iterates a snapshot so calls may leave the set while being cancelled.
        Iterator iterator = z2.h_2.L0(calls).iterator();

        while (iterator.hasNext()) {
            ((MediaCall) iterator.next()).cancel();
        }

        // Clears afterwards so calls added during cancellation are dropped too.
        calls.clear();
    }

    public final void shutdown2() {
        this.cancelAll();
        ConnectionPoolHolder pool = (ConnectionPoolHolder) this.clientConfig.l.k;
        Iterator iterator = ((ConcurrentLinkedQueue) pool.connections).iterator();
        Intrinsics.checkNotNullExpressionValue(iterator, "connections.iterator()");

        // Idle connections are closed; busy ones stay in the pool.
        while (iterator.hasNext()) {
            k3.l_2 connection = (k3.l_2) iterator.next();
            Intrinsics.checkNotNullExpressionValue(connection, "connection");

            Socket socket;
            // The idle check and removal are done under the connection's lock so a call cannot
            // claim it in between.
            synchronized (connection) {
                if (connection.p.isEmpty()) {
                    iterator.remove();
                    // Marked before closing so it is not handed out again.
                    connection.j = true;
                    socket = connection.d;
                    Intrinsics.checkNotNull(socket);
                } else {
                    socket = null;
                }
            }

            if (socket != null) {
                h3.b_2.d(socket);
            }
        }

        // Cleanup is cancelled only once no pooled connection remains.
        if (((ConcurrentLinkedQueue) pool.connections).isEmpty()) {
            ((j3.c_2) pool.cleanupQueue).a();
        }

        ((ThreadPoolExecutor) this.clientConfig.k.r()).shutdown();
    }

    /**
     * Parses "bytes first-last/total"; returns null for a missing or malformed header, unparsable
     * numbers, or first > last or last >= total.
     */
    public static final y2.Triple parseContentRange(MediaHttpClient client, g3.w_2 response) {

        Pattern pattern = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        String header = g3.w_2.b(response, "Content-Range");
        y2.Triple range = null;

        if (header != null) {
            Matcher matcher = pattern.matcher(header);
            Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
            W2.e_2 match;
            if (!matcher.matches()) {
                match = null;
            } else {
                match = new W2.e_2(matcher, header);
            }

            if (match != null) {
                W2.d_2 groups = (W2.d_2) match.a();
                Long first = W2.p_2.a0((String) groups.get(1));
                if (first != null) {
                    long firstValue = first;
                    Long last = W2.p_2.a0((String) groups.get(2));
                    if (last != null) {
                        long lastValue = last;
                        Long total = W2.p_2.a0((String) groups.get(3));
                        if (total != null) {
                            long totalValue = total;
                            // Example: "bytes 0-99/100" passes; "bytes 0-100/100" is rejected.
                            if (firstValue <= lastValue && lastValue < totalValue) {
                                range = new y2.Triple(first, last, total);
                            }
                        }
                    }
                }
            }
        }

        return range;
    }
}
