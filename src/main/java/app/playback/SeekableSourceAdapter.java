package app.playback;

import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/** A response body with a fixed length and source. Kind 0 takes its media type from a wrapped body,
 * any other kind parses it from a string, yielding null when it is missing or invalid. */
public final class SeekableSourceAdapter extends ResponseBody {
    public final int kind;
    public final Object payload;
    public final long durationUs;
    public final BufferedSource format;

    public SeekableSourceAdapter(Object payload, long durationUs, BufferedSource format, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.durationUs = durationUs;
        this.format = format;
    }

    /**
     * Both kinds report the same fixed length.
     */
    @Override public final long contentLength() {
        switch (kind) {
            case 0: return durationUs;
            default: return durationUs;
        }
    }

    @Override public final MediaType contentType() {
        switch (kind) {
            // Kind 0 expects the payload to be a ResponseBody; any other kind expects a String or
            // null.
            case 0: return ((ResponseBody) payload).contentType();
            default: {
                String value = (String) payload;
                MediaType mediaType = null;
                if (value != null) {
                    Object pattern = MediaType.Companion;
                    // An invalid media type string is swallowed and reported as null, not as an
                    // error.
                    try {
                        mediaType = MediaType.get(value);
                    } catch (IllegalArgumentException e) {}
                }
                return mediaType;
            }
        }
    }

    @Override public final BufferedSource source() {
        switch (kind) {
            case 0: return format;
            default: return format;
        }
    }
}
