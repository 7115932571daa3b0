package dev.beltezo.yl_player_android;

import java.io.Closeable;
import java.io.IOException;

/**
 * A byte source that can be cancelled from another thread in addition to being closed.
 */
public interface YlNativeByteSource extends Closeable {
    void cancel();

    /** Reads up to length bytes into buffer at offset; -1 at the end of the source. The demuxer reads through this. */
    int read(byte[] buffer, int offset, int length) throws IOException;
}
