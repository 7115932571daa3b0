package app.playback;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/** A response body read through a counting source, with the original body's type and length. */
public final class CountingResponseBody extends ResponseBody {
    public final ResponseBody original;
    public final BufferedSource counting;

    public CountingResponseBody(ResponseBody original, BufferedSource counting) {
        this.original = original;
        this.counting = counting;
    }

    @Override
    public final MediaType contentType() {
        return original.contentType();
    }

    @Override
    public final long contentLength() {
        // Taken from the original body, so counting never changes the reported length; -1 still
        // means unknown.
        return original.contentLength();
    }

    @Override
    public final BufferedSource source() {
        // Always the counting source, so every read of this body goes through it rather than the
        // original's source.
        return counting;
    }
}
