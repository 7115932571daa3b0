package app.playback;

import app.network.RetryPolicy;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Triple;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.Okio;
import okio.Timeout;

/**
 * One call of a MediaHttpClient. Every hop gets the source's headers for its URL, redirects are
 * followed here (the OkHttp client itself follows none), failed attempts are retried under the
 * client's retry policy and moved on to the next alternate URL the candidate index offers, and a 2xx
 * body is wrapped in a ResumingBodySource so a broken read resumes where it stopped.
 */
public final class MediaCall implements Call {
    public final MediaHttpClient client;
    public final Request request;
    public final AtomicBoolean canceled = new AtomicBoolean();
    public final AtomicBoolean executed = new AtomicBoolean();
    /** The OkHttp call in flight, cancelled with this call. */
    public volatile Call current;
    /** Retries granted so far; the retry policy bounds them. */
    public int retries;
    /** Set once a body is handed out as a ResumingBodySource, which leaves the active set on close. */
    public boolean wrapped;

    public MediaCall(MediaHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public final Request request() {
        return this.request;
    }

    @Override
    public final Response execute() throws IOException {
        // A call runs at most once; a second execute or enqueue fails with IllegalStateException.
        if (!executed.compareAndSet(false, true)) {
            throw new IllegalStateException("Already Executed");
        }
        try {
            Response response = execute(this.request, true);
            // A wrapped body keeps the call in activeCalls until the ResumingBodySource closes;
            // otherwise the call leaves the set once a response is returned.
            if (!wrapped) {
                client.activeCalls.remove(this);
            }
            return response;
        } catch (IOException | RuntimeException e) {
            client.activeCalls.remove(this);
            throw e;
        }
    }

    @Override
    public final void enqueue(Callback callback) {
        // Runs on the shared executor; a failure from execute, or an IOException thrown by
        // onResponse, is reported through onFailure.
        MediaHttpClient.executor.execute(() -> {
            Response response;
            try {
                response = execute();
            } catch (IOException e) {
                callback.onFailure(this, e);
                return;
            }
            try {
                callback.onResponse(this, response);
            } catch (IOException e) {
                callback.onFailure(this, e);
            }
        });
    }

    @Override
    public final void cancel() {
        canceled.set(true);
        Call inFlight = this.current;
        // Cancels the hop in flight as well; loops that have not started a hop yet see the flag
        // through ensureActive.
        if (inFlight != null) {
            inFlight.cancel();
        }
        client.activeCalls.remove(this);
    }

    @Override
    public final boolean isExecuted() {
        return executed.get();
    }

    @Override
    public final boolean isCanceled() {
        return canceled.get();
    }

    @Override
    public final Timeout timeout() {
        Call inFlight = this.current;
        // Before the first hop there is no call, so no timeout applies.
        return inFlight != null ? inFlight.timeout() : Timeout.NONE;
    }

    @Override
    public final MediaCall clone() {
        return (MediaCall) client.newCall(this.request);
    }

    public final void ensureActive() throws IOException {
        if (canceled.get()) {
            throw new IOException("Canceled");
        }
    }

    /**
     * Asks the retry policy for another attempt after cause; waits out the granted delay and
     * returns it, or returns null when no retry is granted.
     */
    public final Object nextRetry(String method, IOException cause) throws IOException {
        RetryPolicy policy = client.retryPolicy;
        if (policy == null) {
            return null;
        }
        Long delay = policy.delayFor(this.retries, method, cause);
        if (delay == null) {
            return null;
        }
        // The retry is counted before the wait, so a cancel during the wait still uses it up.
        this.retries++;
        long until = policy.now() + delay;
        long left;
        while ((left = until - policy.now()) > 0) {
            ensureActive();
            try {
                // Sleeps at most 50 ms at a time so a cancel is noticed quickly. Example: a 120 ms
                // delay sleeps 50, 50 and then 20.
                Thread.sleep(Math.min(left, 50L));
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers further up still see it.
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Retry wait interrupted");
            }
        }
        ensureActive();
        return delay;
    }

    /**
     * Runs request to a final response, retrying and failing over as granted; wrapBody wraps a 2xx
     * body for resuming (false when the caller is already a ResumingBodySource re-requesting).
     */
    public final Response execute(Request request, boolean wrapBody) throws IOException {
        List candidates = client.candidatesFor != null ? (List) client.candidatesFor.invoke(request.url()) : null;
        // With no alternates, the request's own URL is the only candidate.
        if (candidates == null || candidates.isEmpty()) {
            candidates = Collections.singletonList(request.url());
        }
        // A URL missing from the list (indexOf gives -1) starts at index 0.
        int candidate = Math.max(0, candidates.indexOf(request.url()));
        // Each failure without a granted retry uses one; granted retries move to the next URL
        // without using any. Example: with 3 candidates, the third ungranted failure is thrown.
        int untried = candidates.size() - 1;
        Request attempt = request;
        while (true) {
            ensureActive();
            // A new tag per attempt, so a status recorded by an earlier attempt is never read
            // again.
            RetryTag tag = new RetryTag();
            try {
                Response response = followRedirects(attempt.newBuilder().tag(RetryTag.class, tag).build());
                if (response.code() == 599 && tag.statusCode != 0) {
                    // A retryable status: retried like a failed connection, and when no retry is
                    // left the caller gets the real status back.
                    if (client.retryPolicy != null && client.retryPolicy.delayFor(this.retries, attempt.method(), new HttpStatusException(599)) != null) {
                        response.close();
                        throw new HttpStatusException(599);
                    }
                    // Keeps the response body but reports the status recorded in the tag.
                    return response.newBuilder().code(tag.statusCode).build();
                }
                if (wrapBody && response.isSuccessful() && response.body() != null) {
                    return wrap(attempt, response);
                }
                return response;
            } catch (IOException failure) {
                // A cancel surfaces as "Canceled" instead of the failure and is never retried.
                ensureActive();
                boolean retry = nextRetry(attempt.method(), failure) != null;
                if (!retry && untried <= 0) {
                    throw failure;
                }
                if (!retry) {
                    untried--;
                }
                // The next attempt goes to the next alternate URL, round robin.
                if (candidates.size() > 1) {
                    candidate = (candidate + 1) % candidates.size();
                    attempt = attempt.newBuilder().url((HttpUrl) candidates.get(candidate)).build();
                }
            }
        }
    }

    /** Executes hop by hop, following redirects through the client's redirect tracker. */
    public final Response followRedirects(Request first) throws IOException {
        Request hop = first;
        int redirects = 0;
        while (true) {
            ensureActive();
            Call call = client.okHttpClient.newCall(client.requestConfig.apply(hop));
            this.current = call;
            // Covers a cancel that lands after ensureActive but before current was stored, which
            // cancel() could not reach.
            if (canceled.get()) {
                call.cancel();
            }
            Response response = call.execute();
            Request next;
            try {
                next = client.redirectFollower.followRedirect(response, redirects);
            } catch (IOException | RuntimeException e) {
                // Nothing else holds the response yet, so it is closed before rethrowing.
                response.close();
                throw e;
            }
            if (next == null) {
                return response;
            }
            // Each redirect response is closed before the next hop; the tracker receives the
            // redirect count so far.
            response.close();
            redirects++;
            hop = next;
        }
    }

    /** Wraps a 2xx body in a ResumingBodySource set up from the response and its request. */
    public final Response wrap(Request sent, Response response) {
        ResponseBody body = response.body();
        long contentLength = body.contentLength();
        Triple contentRange = MediaHttpClient.parseContentRange(client, response);
        long startOffset = 0L;
        long expected = contentLength;
        // A negative content length means the length is unknown, which leaves the total null.
        Long totalLength = contentLength >= 0 ? Long.valueOf(contentLength) : null;
        if (contentRange != null) {
            startOffset = ((Number) contentRange.getFirst()).longValue();
            // The range end is inclusive. Example: a range of 100 to 199 gives startOffset 100 and
            // expected 100.
            expected = ((Number) contentRange.getSecond()).longValue() - startOffset + 1;
            totalLength = (Long) contentRange.getThird();
        }
        // The requested range's end ("bytes=a-b") is kept so a resume asks for the same end.
        Triple range = null;
        String rangeHeader = sent.header("Range");
        if (rangeHeader != null && rangeHeader.startsWith("bytes=")) {
            String spec = rangeHeader.substring(6);
            // Both ends must parse; "bytes=500-" or "bytes=-500" leaves range null.
            Long from = StringsKt.toLongOrNull(StringsKt.substringBefore(spec, '-', spec));
            Long to = StringsKt.toLongOrNull(StringsKt.substringAfter(spec, '-', ""));
            if (from != null && to != null) {
                range = new Triple(from, to, null);
            }
        }
        Ref.ObjectRef bodyRef = new Ref.ObjectRef();
        bodyRef.element = body.source();
        Ref.ObjectRef responseRef = new Ref.ObjectRef();
        responseRef.element = response;
        Ref.LongRef bytesRemaining = new Ref.LongRef();
        bytesRemaining.element = expected;
        Ref.LongRef bytesRead = new Ref.LongRef();
        this.wrapped = true;
        ResumingBodySource source = new ResumingBodySource(bodyRef, this, responseRef, client, bytesRemaining, expected, bytesRead, response.header("ETag"), totalLength, response, startOffset, range, contentLength);
        BufferedSource buffered = Okio.buffer(source);
        return response.newBuilder().body(ResponseBody.Companion.create(buffered, body.contentType(), contentLength)).build();
    }
}
