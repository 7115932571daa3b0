package app.playback;

import java.util.Arrays;
import java.util.UUID;

/** An opaque license challenge awaiting a reply; its toString is `<redacted>`. [requestId] is
 * generated internally and [data] is defensively copied in the constructor. */
public final class DrmKeyRequest {
    public final SessionInfo session;
    public final long createdMs;
    public final long expiresMs;
    public final String requestId;
    public final byte[] data;

    public DrmKeyRequest(SessionInfo session, long createdMs, long expiresMs, byte[] data) {
        this.session = session;
        this.createdMs = createdMs;
        this.expiresMs = expiresMs;
        // A fresh random id each time, so two requests with equal data still differ.
        String requestId = UUID.randomUUID().toString();
        this.requestId = requestId;
        // Copies the bytes, so later changes to the caller's array do not reach this request.
        byte[] copy = Arrays.copyOf(data, data.length);
        this.data = copy;
    }

    @Override
    public final String toString() {
        // Hides the challenge bytes and ids from logs.
        return "YlDrmKeyRequest(<redacted>)";
    }
}
