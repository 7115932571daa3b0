/*
 * Streams an HTTP response body as an okio Source while counting bytes against a known span. On a
 * read failure it may retry the request, resending it unchanged when nothing was delivered yet or
 * asking for the rest with Range and If-Range headers, then swaps the new body in and reads on.
 * Progress, the current response and the current body live in Ref holders passed in by the caller,
 * which see every update made here. Only a 2xx original response is retried, and the retried
 * response must match the original representation. close cancels the call, closes the current
 * response and drops the call from the client's active set.
 */
package app.playback;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.Source;
import okio.Timeout;
import kotlin.jvm.internal.Ref;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import java.io.EOFException;
import java.io.IOException;
import java.net.ProtocolException;

public final class ResumingBodySource implements Source {
    public final Ref.LongRef bytesRead;
    public final Ref.LongRef bytesRemaining;
    public final Ref.ObjectRef bodyRef;
    public final MediaCall call;
    public final long contentLength;
    public final long expectedLength;
    public final String etag;
    public final Long lastModified;
    public final Response originalResponse;
    public final MediaHttpClient client;
    public final Triple range;
    public final Ref.ObjectRef responseRef;
    public final long startOffset;

    public ResumingBodySource(Ref.ObjectRef bodyRef, MediaCall call, Ref.ObjectRef responseRef, MediaHttpClient client, Ref.LongRef bytesRemaining, long expectedLength, Ref.LongRef bytesRead, String etag, Long lastModified, Response originalResponse, long startOffset, Triple range, long contentLength) {
        this.bodyRef = bodyRef;
        this.call = call;
        this.responseRef = responseRef;
        this.client = client;
        this.bytesRemaining = bytesRemaining;
        this.expectedLength = expectedLength;
        this.bytesRead = bytesRead;
        this.etag = etag;
        this.lastModified = lastModified;
        this.originalResponse = originalResponse;
        this.startOffset = startOffset;
        this.range = range;
        this.contentLength = contentLength;
    }

    @Override
    public long read(Buffer sink, long byteCount) {
        // Every exception, checked or not, leaves through rethrow with its original type.
        try {
            long expectedLength = this.expectedLength;
            Ref.ObjectRef bodyRef = this.bodyRef;
            Ref.LongRef bytesRemaining = this.bytesRemaining;
            Ref.LongRef bytesRead = this.bytesRead;
            Response response = this.originalResponse;
            int originalCode = response.code();
            Intrinsics.checkNotNullParameter(sink, "sink");
            // The loop repeats only after a successful retry; each other path returns a count or
            // throws.
            while (true) {
                MediaCall call = this.call;
                // Checked on every pass so a cancelled call stops before touching the body.
                call.ensureActive();
                try {
                    long remaining = bytesRemaining.element;
                    // A zero count means the span is used up: a normal end when the length is
                    // unknown or already reached, otherwise an EOFException that the catch below
                    // may turn into a retry, e.g. expected 1000 with 600 read.
                    if (remaining == 0) {
                        if (expectedLength < 0 || bytesRead.element >= expectedLength) {
                            return -1L;
                        }
                        throw new EOFException("Incomplete body");
                    }
                    Buffer buffer = new Buffer();
                    BufferedSource bufferedSource = (BufferedSource) bodyRef.element;
                    // A negative count means unknown length; each read takes at most 8192 bytes,
                    // capped at the known remainder, e.g. 3000 left reads 3000 and 20000 left
                    // reads 8192.
                    Long limit = remaining >= 0 ? Long.valueOf(remaining) : null;
                    long read = bufferedSource.read(buffer, Math.min(8192L, Math.min(8192L, limit != null ? limit.longValue() : Long.MAX_VALUE)));
                    // The body ending while counted bytes remain is treated as truncation and goes
                    // to the retry path.
                    if (read == -1 && bytesRemaining.element > 0) {
                        throw new EOFException("Incomplete body");
                    }
                    if (read > 0) {
                        long before = bytesRemaining.element;
                        // When the span reaches exactly zero the body must have nothing left.
                        if (before >= 0) {
                            long after = before - read;
                            bytesRemaining.element = after;
                            if (after == 0 && !((BufferedSource) bodyRef.element).exhausted()) {
                                throw new DashProtocolException("Body exceeds validated byte span");
                            }
                        }
                        sink.write(buffer, read);
                        bytesRead.element += read;
                    }
                    // With an unknown length, -1 from the body passes straight through as end of
                    // stream.
                    return read;
                } catch (IOException failure) {
                    // Cancellation is checked again before any retry work.
                    call.ensureActive();
                    MediaHttpClient client = this.client;
                    client.failureHook.invoke(failure, ((Response) this.responseRef.element).code());
                    String etag = this.etag;
                    // Once bytes were delivered, resuming needs an ETag, a last-modified value and
                    // an original body without content coding; otherwise the read fails.
                    if (bytesRead.element > 0) {
                        if (etag == null || this.lastModified == null || !CollectionsKt.listOf(new String[]{null, "identity"}).contains(response.header("Content-Encoding"))) {
                            throw new ProtocolException("Unsafe byte resume");
                        }
                    }
                    // Retries happen only with a retry policy and a 2xx original status; otherwise
                    // the failure propagates.
                    if (client.retryPolicy == null || 200 > originalCode || originalCode >= 300) {
                        throw failure;
                    }
                    IOException retryCause = failure;
                    // A protocol error before the expected length, on a response without
                    // Transfer-Encoding, is offered to the retry policy as an EOFException whose
                    // cause is the original; the original is still what gets thrown if no retry
                    // follows.
                    if ((failure instanceof ProtocolException) && !(failure instanceof DashProtocolException) && expectedLength >= 0) {
                        long readBeforeFailure = bytesRead.element;
                        if (readBeforeFailure < expectedLength && ((Response) this.responseRef.element).header("Transfer-Encoding") == null) {
                            EOFException incomplete = new EOFException("Incomplete body");
                            incomplete.initCause(failure);
                            retryCause = incomplete;
                        }
                    }
                    // A null answer from nextRetry means no further attempt.
                    if (call.nextRetry((String) call.request.method(), retryCause) == null) {
                        throw failure;
                    }
                    Ref.ObjectRef responseRef = this.responseRef;
                    ((Response) responseRef.element).close();
                    long alreadyRead = bytesRead.element;
                    // Example: startOffset 500 and 1200 bytes read give resumeOffset 1700, and
                    // with a range ending at 9999 the header becomes bytes=1700-9999, else
                    // bytes=1700-.
                    long resumeOffset = alreadyRead + this.startOffset;
                    Triple range = this.range;
                    Request request;
                    // Nothing delivered yet, so the original request is sent again unchanged.
                    if (alreadyRead == 0) {
                        request = call.request;
                    } else {
                        Request.Builder builder = call.request.newBuilder();
                        builder.header("Range", "bytes=" + resumeOffset + "-" + (range != null ? Long.valueOf(((Number) range.getSecond()).longValue()) : ""));
                        // If-Range ties the partial response to the same ETag, and identity
                        // encoding keeps offsets meaningful as raw body bytes.
                        builder.header("If-Range", etag);
                        builder.header("Accept-Encoding", "identity");
                        request = builder.build();
                    }
                    Response retried = call.execute(request, false);
                    int retriedCode = retried.code();
                    // responseRef is updated before the status check, so close reaches the newest
                    // response.
                    responseRef.element = retried;
                    if (200 > retriedCode || retriedCode >= 300) {
                        HttpStatusException httpStatusException = new HttpStatusException(((Response) responseRef.element).code());
                        ((Response) responseRef.element).close();
                        throw httpStatusException;
                    }
                    if (bytesRead.element > 0) {
                        // A partial resume must continue the same representation at the exact offset.
                        Triple contentRange = MediaHttpClient.parseContentRange(client, retried);
                        Response resumed = (Response) responseRef.element;
                        // The response must be 206 with the same ETag, a parsable content range
                        // starting at resumeOffset whose third part equals lastModified, and, when
                        // a range was requested, the same end.
                        if (resumed.code() != 206 || !Intrinsics.areEqual(resumed.header("ETag"), etag) || contentRange == null
                                || ((Number) contentRange.getFirst()).longValue() != resumeOffset
                                || this.lastModified == null
                                || ((Number) contentRange.getThird()).longValue() != this.lastModified.longValue()
                                || (range != null && ((Number) contentRange.getSecond()).longValue() != ((Number) range.getSecond()).longValue())) {
                            ((Response) responseRef.element).close();
                            throw new ProtocolException("Unsafe byte resume");
                        }
                        ResponseBody resumedBody = ((Response) responseRef.element).body();
                        long resumedLength;
                        // A known body length must equal end minus resumeOffset plus one, e.g. end
                        // 9999 from 1700 needs 8300 bytes, and content coding must be absent or
                        // identity.
                        if (!((resumedBody == null || (resumedLength = resumedBody.contentLength()) < 0 || resumedLength == (((Number) contentRange.getSecond()).longValue() - resumeOffset) + 1)
                                && CollectionsKt.listOf(new String[]{null, "identity"}).contains(((Response) responseRef.element).header("Content-Encoding")))) {
                            ((Response) responseRef.element).close();
                            throw new ProtocolException("Unsafe byte resume");
                        }
                    } else {
                        // A full resend must match the original status, ETag, Content-Encoding,
                        // Content-Type and Content-Range, where two missing headers count as
                        // equal, and report the original content length.
                        Response current = (Response) responseRef.element;
                        ResponseBody currentBody = current.body();
                        if (retriedCode != originalCode || !Intrinsics.areEqual(retried.header("ETag"), response.header("ETag")) || !Intrinsics.areEqual(((Response) responseRef.element).header("Content-Encoding"), response.header("Content-Encoding")) || !Intrinsics.areEqual(((Response) responseRef.element).header("Content-Type"), response.header("Content-Type")) || !Intrinsics.areEqual(((Response) responseRef.element).header("Content-Range"), response.header("Content-Range")) || currentBody == null || currentBody.contentLength() != this.contentLength) {
                            current.close();
                            throw new ProtocolException("Body retry representation changed");
                        }
                    }
                    ResponseBody newBody = ((Response) responseRef.element).body();
                    BufferedSource newSource = newBody != null ? newBody.source() : null;
                    if (newSource == null) {
                        throw new ProtocolException("Missing response body");
                    }
                    bodyRef.element = newSource;
                    // The new span is end minus start plus one from Content-Range, e.g. 1700-9999
                    // gives 8300, or else the body's content length, which is -1 when unknown and
                    // switches to unknown-length reads.
                    Triple newRange = MediaHttpClient.parseContentRange(this.client, (Response) responseRef.element);
                    long newRemaining;
                    if (newRange != null) {
                        newRemaining = (((Number) newRange.getSecond()).longValue() - ((Number) newRange.getFirst()).longValue()) + 1;
                    } else {
                        ResponseBody body = ((Response) responseRef.element).body();
                        Intrinsics.checkNotNull(body);
                        newRemaining = body.contentLength();
                    }
                    bytesRemaining.element = newRemaining;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public Timeout timeout() {
        // Follows the current body, so after a retry it reports the new body's timeout.
        return ((BufferedSource) this.bodyRef.element).timeout();
    }

    @Override
    public void close() {
        MediaCall call = this.call;
        // The call is cancelled before its response is closed and then removed from activeCalls.
        call.cancel();
        ((Response) this.responseRef.element).close();
        this.client.activeCalls.remove(call);
    }
}
