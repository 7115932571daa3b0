package app.playback;

import android.os.ParcelFileDescriptor;

import dev.beltezo.yl_player_android.YlNativeByteSource;

import java.io.Closeable;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicBoolean;

/** Byte source over a local file channel; cancel only raises a flag. */
public final class FileByteSource implements YlNativeByteSource {
    /**
     * The channel and the descriptor are both owned here and closed together.
     */
    public final FileChannel channel;
    public final Closeable descriptor;
    public final AtomicBoolean cancelled = new AtomicBoolean();

    public FileByteSource(FileChannel channel, ParcelFileDescriptor descriptor) {
        this.channel = channel;
        this.descriptor = descriptor;
    }

    @Override
    public final void cancel() {
        // Only sets the flag; a read already in progress is not stopped by this.
        cancelled.set(true);
    }

    @Override
    public final void close() throws IOException {
        // Flag first, so readers see cancel before the channel goes away; the descriptor may be
        // null.
        cancel();
        channel.close();
        if (descriptor != null) descriptor.close();
    }
}
