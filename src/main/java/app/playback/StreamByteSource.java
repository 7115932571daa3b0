package app.playback;

import dev.beltezo.yl_player_android.YlNativeByteSource;
import java.io.IOException;

/**
 * Byte source over an HttpStream for the native demuxer. cancel() stops the stream's calls from
 * another thread, so a blocked read fails; close() releases the stream and its client.
 */
public final class StreamByteSource implements YlNativeByteSource {
    /**
     * This source closes the stream in close(), so the stream should not be handed to another
     * reader.
     */
    public final HttpStream stream;

    public StreamByteSource(HttpStream stream) {
        this.stream = stream;
    }

    /** Reads up to len bytes; -1 at the end of the stream. */
    public final int read(byte[] buffer, int offset, int len) throws IOException {
        return stream.read(buffer, offset, len);
    }

    /**
     * Forwards to the stream; an IOException from it reaches the demuxer unchanged.
     */
    public final void seek(long position) throws IOException {
        stream.seek(position);
    }

    /** The total length, -1 while unknown (always for HLS). */
    public final long size() {
        return stream.length;
    }

    public final boolean isSeekable() {
        return stream.isSeekable();
    }

    @Override
    public final void cancel() {
        stream.cancel();
    }

    @Override
    public final void close() {
        stream.close();
    }
}
