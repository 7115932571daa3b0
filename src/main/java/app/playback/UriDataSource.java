/*
 * Media3 data source that streams bytes from an RTMP URI through an RtmpConnection. open parses
 * the address, registers a new connection with the loader and runs the handshake. read performs a
 * reader action under an idle timeout and reports the bytes transferred, and close tears the
 * connection down and hands it to pool. The connection sits in a volatile field, so a close on
 * another thread makes later reads fail with LOAD_CANCELLED. The length is always reported as
 * unknown.
 */
package app.playback;

import android.net.Uri;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;
import kotlin.jvm.internal.Intrinsics;

public final class UriDataSource extends BaseDataSource {

    public final String uri;
    public final ConnectionRegistrar loader;
    public final CallbackAdapter pool;
    public final ByteCounter bytesReceived;

    public volatile RtmpConnection source;
    public boolean opened;

    public UriDataSource(String uri, ConnectionRegistrar loader, CallbackAdapter pool,
                         ByteCounter bytesReceived) {
        // Passing true marks this as a network source for Media3 transfer listeners.
        super(true);
        this.uri = uri;
        this.loader = loader;
        this.pool = pool;
        this.bytesReceived = bytesReceived;
    }

    @Override
    public final Uri getUri() {
        // Reports the URI only while a connection is held, and null after close or a failed open.
        return source != null ? Uri.parse(uri) : null;
    }

    @Override
    public final long open(DataSpec dataSpec) {
        try {
            Intrinsics.checkNotNullParameter(dataSpec, "dataSpec");
            // Only a read from the start is possible, so a non-zero position fails before any
            // connection is made.
            if (dataSpec.position != 0L) {
                throw new PlayerIOException(ErrorKind.UNSUPPORTED_POSITION, false);
            }
            // Runs before the connection exists, then transferStarted runs only after the
            // handshake succeeds, so begin and end calls stay paired.
            transferInitializing(dataSpec);
            RtmpConnection current =
                    new RtmpConnection(RtmpAddress.parse(uri), bytesReceived);
            source = current;
            try {
                loader.register(current);
                current.doAction(new RtmpHandshake(current));
                opened = true;
                transferStarted(dataSpec);
                // -1 is Media3's C.LENGTH_UNSET, which marks the stream's length as unknown.
                return -1L;
            } catch (Exception e) {
                // On failure the connection is closed, its buffers are reset, it goes back to pool
                // and the field is cleared, so a later close finds nothing to release and opened
                // stays false.
                current.close();
                current.resetBuffers();
                pool.invoke(current);
                source = null;
                throw e;
            }
        } catch (Throwable thrown) {
            // Checked exceptions pass through unwrapped, so callers see the original IOException
            // or PlayerIOException.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) {
        try {
            Intrinsics.checkNotNullParameter(buffer, "buffer");
            RtmpConnection current = source;
            if (current == null) {
                // Reads fail as cancelled after close or after a failed open.
                throw new PlayerIOException(ErrorKind.LOAD_CANCELLED, false);
            }
            try {
                int count;
                try {
                    // The idle timeout runs only while a read waits; the finally below pauses it.
                    current.startTimeout();
                    count = ((Number) current.doAction(
                            new PcmReader(current, length, buffer, offset)))
                                    .intValue();
                } finally {
                    // Pausing runs even when the read throws, so the timer never keeps running
                    // past the read.
                    synchronized (current) {
                        current.pauseTimeout();
                        current.timeoutWanted = false;
                    }
                }
                // Only positive counts are reported to listeners; a zero or negative count is
                // returned without reporting.
                if (count > 0) bytesTransferred(count);
                return count;
            } catch (Exception e) {
                // A failed read closes the connection and resets its buffers but leaves it in
                // source and does not return it to pool; close does that later.
                current.close();
                current.resetBuffers();
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void close() {
        RtmpConnection current = source;
        // Clearing the field first makes reads on other threads fail fast with LOAD_CANCELLED.
        source = null;
        if (current != null) {
            current.close();
            current.resetBuffers();
            pool.invoke(current);
        }
        // transferEnded runs only after a successful open, which keeps it paired with transferStarted.
        if (opened) {
            opened = false;
            transferEnded();
        }
    }

    /** Rethrows any throwable without declaring checked exceptions. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
