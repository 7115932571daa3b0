/*
 * Wraps an RTMP connection's input, counting received bytes and sending an acknowledgement message
 * each time a full acknowledgement window of bytes has arrived since the last one. Reads are
 * capped at the window boundary, so the running total lands on it. The connection's liveness is
 * checked before and after each blocking step.
 */
package app.playback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.internal.Intrinsics;
import app.playback.ProtocolChecks;
import app.playback.RtmpChunkWriter;

public final class CountingInputStream extends InputStream {
    public final RtmpConnection connection;
    public final InputStream input;

    public CountingInputStream(RtmpConnection connection, InputStream input) {
        this.connection = connection;
        this.input = input;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        Intrinsics.checkNotNullParameter(b, "b");
        connection.checkAlive();
        int allowed = len;
        long interval = connection.acknowledgementWindow;
        if (interval > 0) {
            // never read past the point where the next acknowledgement is due
            long untilAck = interval - (connection.bytesReceived - connection.lastAcknowledgeSent);
            // Clamped to at least 1 so a read still makes progress when the window is already due;
            // e.g. a window of 2500000 with 2400000 received since the last acknowledgement caps a
            // 200000-byte read at 100000.
            allowed = (int) Math.min(len, untilAck < 1 ? 1L : untilAck);
        }
        RingBufferOutputStream ring = connection.flow;
        // Pending outgoing data is flushed before blocking on input.
        if (ring != null) ring.flush();
        int read = input.read(b, off, allowed);
        ByteCounter wr = connection.byteCounter;
        if (wr != null && read > 0) {
            ((AtomicLong) wr.counter).updateAndGet(new SaturatingAdder(read));
        }
        connection.checkAlive();
        if (read > 0) {
            long total = connection.bytesReceived + read;
            connection.bytesReceived = total;
            long ackWindow = connection.acknowledgementWindow;
            if (ackWindow > 0 && total - connection.lastAcknowledgeSent >= ackWindow) {
                // Recorded before sending, so the next window is measured from this total.
                connection.lastAcknowledgeSent = total;
                connection.checkAlive();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Only the low 32 bits go out, so the reported count wraps after 4294967295 bytes.
                ProtocolChecks.writeUInt32(stream, connection.bytesReceived & 0xffffffffL);
                byte[] payload = stream.toByteArray();
                // message type 3 carries the acknowledged byte count
                RtmpChunkWriter.write(connection.writer, new RtmpMessage(0L, payload, 3, 0));
                connection.checkAlive();
            }
        }
        return read;
    }

    @Override
    public int read() throws IOException {
        byte[] buffer = new byte[1];
        int count = read(buffer, 0, 1);
        // Masks the byte to 0..255 so a data byte never collides with -1, the end-of-stream
        // result.
        return count < 0 ? -1 : buffer[0] & 0xff;
    }
}
