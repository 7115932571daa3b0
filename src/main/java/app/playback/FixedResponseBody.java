package app.playback;

import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/** A response body with a fixed length and source. Kind 0 takes its media type from a wrapped body,
 * any other kind parses it from a string, yielding null when it is missing or invalid. */
public final class FixedResponseBody extends ResponseBody {
    public final int kind;
    public final Object payload;
    public final long length;
    public final BufferedSource bodySource;

    /**
     * kind comes last here but first among the fields. Callers must pass it in this position.
     */
    public FixedResponseBody(Object payload, long length, BufferedSource bodySource, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.length = length;
        this.bodySource = bodySource;
    }

    /**
     * Both kinds report the same fixed length.
     */
    @Override public final long contentLength() {
        // Both kinds return the stored length unchanged.
        switch (kind) {
            case 0: return length;
            default: return length;
        }
    }

    @Override public final MediaType contentType() {
        switch (kind) {
            // Kind 0 expects the payload to be a ResponseBody; any other kind expects a String or
            // null.
            case 0: return ((ResponseBody) payload).contentType();
            default: {
                // A payload that is not a String or null fails here with ClassCastException.
                String value = (String) payload;
                MediaType mediaType = null;
                if (value != null) {
                    // An invalid media type string is swallowed and reported as null, not as an
                    // error.
                    try {
                        // MediaType.get rejects malformed strings such as one without a slash.
                        // That is the case the catch below turns into null.
                        mediaType = MediaType.get(value);
                    } catch (IllegalArgumentException e) {}
                }
                return mediaType;
            }
        }
    }

    /**
     * Every call returns the same source, so bytes consumed through one call are gone for the
     * next.
     */
    @Override public final BufferedSource source() {
        switch (kind) {
            case 0: return bodySource;
            default: return bodySource;
        }
    }
}
