/*
 * Feeds bytes to a native consumer from an already-open FileChannel and keeps the descriptor
 * behind it so the two are released together. cancel sets an atomic flag that makes every later
 * read fail with an IOException. close cancels first, then closes the channel and, if present, the
 * descriptor.
 */
package app.playback;

import android.os.ParcelFileDescriptor;

import dev.beltezo.yl_player_android.YlNativeByteSource;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicBoolean;

/** Byte source over a local file channel; cancel only raises a flag. */
public final class FileByteSource implements YlNativeByteSource {
    public final FileChannel channel;
    public final Closeable descriptor;
    public final AtomicBoolean cancelled = new AtomicBoolean();

    public FileByteSource(FileChannel channel, ParcelFileDescriptor descriptor) {
        this.channel = channel;
        this.descriptor = descriptor;
    }

    @Override
    public final void cancel() {
        cancelled.set(true);
    }

    /** Reads from the channel's current position; a cancelled source reads as failed. */
    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (cancelled.get()) {
            throw new IOException("Byte source cancelled");
        }
        // Returns the count that channel.read reports, which is -1 at end of file; the wrapped
        // buffer writes straight into the caller's array starting at offset.
        return channel.read(ByteBuffer.wrap(buffer, offset, length));
    }

    @Override
    public final void close() throws IOException {
        // Setting the flag first means a read that starts after close fails with the cancellation
        // message rather than a closed-channel error.
        cancel();
        channel.close();
        // The descriptor is optional, and a null one is skipped.
        if (descriptor != null) descriptor.close();
    }
}
