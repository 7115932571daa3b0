package app.playback;

import kotlin.jvm.internal.Intrinsics;
import java.io.EOFException;
import java.io.IOException;
import java.net.ProtocolException;

/**
 * Reads a response body and, on an I/O failure, re-requests it and keeps reading from the offset
 * already delivered, so the caller sees one continuous stream.
 */
public final class ResumingBodySource implements t3.w_2 {
    public final N2.q_2 bytesRead;
    public final N2.q_2 bytesRemaining;
    public final N2.r_2 bodyRef;
    public final Call call;
    public final long contentLength;
    public final long expectedLength;
    public final String etag;
    public final Long lastModified;
    public final g3.w_2 originalResponse;
    public final MediaHttpClient client;
    public final y2.f_2 range;
    public final N2.r_2 responseRef;
    public final long startOffset;

    public ResumingBodySource(N2.r_2 bodyRef, Call call, N2.r_2 responseRef, MediaHttpClient client, N2.q_2 bytesRemaining, long expectedLength, N2.q_2 bytesRead, String etag, Long lastModified, g3.w_2 originalResponse, long startOffset, y2.f_2 range, long contentLength) {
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
    public long o(long byteCount, t3.g_2 sink) {
        try {
            long expectedLength = this.expectedLength;
            N2.r_2 bodyRef = this.bodyRef;
            N2.q_2 bytesRemaining = this.bytesRemaining;
            N2.q_2 bytesRead = this.bytesRead;
            g3.w_2 response = this.originalResponse;
            int originalCode = response.n;
            Intrinsics.checkNotNullParameter(sink, "sink");
            while (true) {
                Call call = this.call;
                call.ensureActive();
                try {
                    long remaining = bytesRemaining.k;
                    // A remaining count of zero ends the body. It is a clean end only when the
                    // length is unknown (negative) or every expected byte has arrived.
                    if (remaining == 0) {
                        if (expectedLength < 0 || bytesRead.k >= expectedLength) {
                            return -1L;
                        }
                        throw new EOFException("Incomplete body");
                    }
                    t3.g_2 buffer = new t3.g_2();
                    t3.i_2 bufferedSource = (t3.i_2) bodyRef.k;
                    // A negative remaining count means the length is unknown, so reads are capped
                    // only by the 8192-byte chunk size.
                    Long limit = remaining >= 0 ? Long.valueOf(remaining) : null;
                    long read = bufferedSource.o(Math.min(8192L, Math.min(8192L, limit != null ? limit.longValue() : Long.MAX_VALUE)), buffer);
                    // End of stream while bytes are still owed counts as a truncated body, which
                    // the catch below may retry.
                    if (read == -1 && bytesRemaining.k > 0) {
                        throw new EOFException("Incomplete body");
                    }
                    if (read > 0) {
                        long before = bytesRemaining.k;
                        if (before >= 0) {
                            long after = before - read;
                            bytesRemaining.k = after;
                            // Hitting exactly zero triggers a check on the underlying source. A
                            // failure there is thrown as DashProtocolException, which the retry
                            // step does not rewrite as an incomplete body.
                            if (after == 0 && !((t3.i_2) bodyRef.k).l()) {
                                throw new DashProtocolException("Body exceeds validated byte span");
                            }
                        }
                        // Bytes reach the sink before bytesRead grows, so the resume offset counts
                        // only delivered data.
                        sink.m(read, buffer);
                        bytesRead.k += read;
                    }
                    return read;
                } catch (IOException failure) {
                    call.ensureActive();
                    MediaHttpClient client = this.client;
                    client.eventListener.y(failure, ((g3.w_2) this.responseRef.k).n);
                    String etag = this.etag;
                    // Once bytes have been delivered, resuming needs both validators and an absent
                    // or identity encoding. Otherwise the stream fails rather than splicing
                    // possibly different data.
                    if (bytesRead.k > 0) {
                        if (etag == null || this.lastModified == null || !z2.i_2.q0(new String[]{null, "identity"}).contains(g3.w_2.b(response, "Content-Encoding"))) {
                            throw new ProtocolException("Unsafe byte resume");
                        }
                    }
                    // Retries only when a retry policy exists and the first response was 2xx.
                    if (client.retryPolicy == null || 200 > originalCode || originalCode >= 300) {
                        throw failure;
                    }
                    IOException retryCause = failure;
                    // A protocol error while a known length is still short and the body is not
                    // chunked is offered to the retry policy as an incomplete body.
                    if ((failure instanceof ProtocolException) && !(failure instanceof DashProtocolException) && expectedLength >= 0) {
                        long readBeforeFailure = bytesRead.k;
                        if (readBeforeFailure < expectedLength && g3.w_2.b((g3.w_2) this.responseRef.k, "Transfer-Encoding") == null) {
                            EOFException incomplete = new EOFException("Incomplete body");
                            incomplete.initCause(failure);
                            retryCause = incomplete;
                        }
                    }
                    // When no retry is granted, the original failure propagates, not the rewritten
                    // cause.
                    if (call.nextRetry((String) call.request.c, retryCause) == null) {
                        throw failure;
                    }
                    N2.r_2 responseRef = this.responseRef;
                    ((g3.w_2) responseRef.k).close();
                    long alreadyRead = bytesRead.k;
                    // The resume point is absolute. For example, startOffset 1000 with 500 bytes
                    // read requests "bytes=1500-", with the range end appended when a range is
                    // set.
                    long resumeOffset = alreadyRead + this.startOffset;
                    y2.f_2 range = this.range;
                    N.j_2 request;
                    // Nothing has been delivered yet, so the unchanged request is replayed and
                    // checked against the original response below.
                    if (alreadyRead == 0) {
                        request = call.request;
                    } else {
                        B.p_2 builder = call.request.e();
                        builder.l("Range", "bytes=" + resumeOffset + "-" + (range != null ? Long.valueOf(((Number) range.l).longValue()) : ""));
                        // With If-Range, a changed entity comes back as a full response rather
                        // than a partial one, and the 206 check below rejects it.
                        builder.l("If-Range", etag);
                        // Identity encoding keeps byte offsets meaningful across the splice.
                        builder.l("Accept-Encoding", "identity");
                        request = builder.a();
                    }
                    g3.w_2 retried = call.execute(request, false);
                    int retriedCode = retried.n;
                    responseRef.k = retried;
                    // A non-2xx retry closes the new response before throwing.
                    if (200 > retriedCode || retriedCode >= 300) {
                        HttpStatusException httpStatusException = new HttpStatusException(((g3.w_2) responseRef.k).n);
                        ((g3.w_2) responseRef.k).close();
                        throw httpStatusException;
                    }
                    if (bytesRead.k > 0) {
                        // A partial resume must continue the same representation at the exact offset.
                        y2.f_2 contentRange = MediaHttpClient.parseContentRange(client, retried);
                        g3.w_2 resumed = (g3.w_2) responseRef.k;
                        // The status, ETag, start offset and range end must all match. Otherwise
                        // the resumed bytes could belong to another representation.
                        if (resumed.n != 206 || !Intrinsics.areEqual(g3.w_2.b(resumed, "ETag"), etag) || contentRange == null
                                || ((Number) contentRange.k).longValue() != resumeOffset
                                || this.lastModified == null
                                || ((Number) contentRange.m).longValue() != this.lastModified.longValue()
                                || (range != null && ((Number) contentRange.l).longValue() != ((Number) range.l).longValue())) {
                            ((g3.w_2) responseRef.k).close();
                            throw new ProtocolException("Unsafe byte resume");
                        }
                        g3.y_2 resumedBody = ((g3.w_2) responseRef.k).q;
                        long resumedLength;
                        // A known body length must equal the inclusive span. For example, a range
                        // of 1500-1999 needs exactly 500 bytes.
                        if (!((resumedBody == null || (resumedLength = resumedBody.b()) < 0 || resumedLength == (((Number) contentRange.l).longValue() - resumeOffset) + 1)
                                && z2.i_2.q0(new String[]{null, "identity"}).contains(g3.w_2.b((g3.w_2) responseRef.k, "Content-Encoding")))) {
                            ((g3.w_2) responseRef.k).close();
                            throw new ProtocolException("Unsafe byte resume");
                        }
                    } else {
                        g3.w_2 current = (g3.w_2) responseRef.k;
                        g3.y_2 currentBody = current.q;
                        // A full replay restarts at the body's first byte, so it must match the
                        // first response in status, ETag, encoding, type, Content-Range and exact
                        // length.
                        if (retriedCode != originalCode || !Intrinsics.areEqual(g3.w_2.b(retried, "ETag"), g3.w_2.b(response, "ETag")) || !Intrinsics.areEqual(g3.w_2.b((g3.w_2) responseRef.k, "Content-Encoding"), g3.w_2.b(response, "Content-Encoding")) || !Intrinsics.areEqual(g3.w_2.b((g3.w_2) responseRef.k, "Content-Type"), g3.w_2.b(response, "Content-Type")) || !Intrinsics.areEqual(g3.w_2.b((g3.w_2) responseRef.k, "Content-Range"), g3.w_2.b(response, "Content-Range")) || currentBody == null || currentBody.b() != this.contentLength) {
                            current.close();
                            throw new ProtocolException("Body retry representation changed");
                        }
                    }
                    g3.y_2 newBody = ((g3.w_2) responseRef.k).q;
                    t3.i_2 newSource = newBody != null ? newBody.d() : null;
                    if (newSource == null) {
                        throw new ProtocolException("Missing response body");
                    }
                    // The new body replaces the old one, and the loop then reads from it.
                    bodyRef.k = newSource;
                    y2.f_2 newRange = MediaHttpClient.parseContentRange(this.client, (g3.w_2) responseRef.k);
                    long newRemaining;
                    if (newRange != null) {
                        // The range is inclusive, so 1500-1999 leaves 500 bytes remaining.
                        newRemaining = (((Number) newRange.l).longValue() - ((Number) newRange.k).longValue()) + 1;
                    } else {
                        g3.y_2 body = ((g3.w_2) responseRef.k).q;
                        Intrinsics.checkNotNull(body);
                        // Without a Content-Range the body's reported length is used. A negative
                        // value keeps reads unbounded.
                        newRemaining = body.b();
                    }
                    bytesRemaining.k = newRemaining;
                }
            }
        } catch (Throwable th) {
            // Checked exceptions pass through unwrapped.
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public t3.y_2 a() {
        return ((t3.i_2) this.bodyRef.k).a();
    }

    @Override
    public void close() {
        // Cancels the call before closing whichever response is current, then drops the call from
        // the client's active set.
        Call call = this.call;
        call.cancel();
        ((g3.w_2) this.responseRef.k).close();
        this.client.activeCalls.remove(call);
    }
}
