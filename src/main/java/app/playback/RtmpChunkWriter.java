package app.playback;

import java.io.IOException;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

/**
 * Splits outgoing RTMP messages into chunks: a format 0 header, then format 3 headers for the
 * continuation chunks. Protocol control goes on chunk stream 2, everything else on 3. The bytes go
 * to the connection's ring buffer, which sends them when it is flushed before the next read.
 */
public final class RtmpChunkWriter {
    public final OutputStream out;
    // The protocol's chunk size; the client never announces another.
    public int chunkSize;

    public RtmpChunkWriter(OutputStream out) {
        Intrinsics.checkNotNullParameter(out, "out");
        this.out = out;
        // 128 bytes per chunk: a 300-byte body goes out as 128 + 128 + 44.
        this.chunkSize = 128;
    }

    public static void write(RtmpChunkWriter writer, RtmpMessage message) {
        Intrinsics.checkNotNullParameter(writer, "writer");
        Intrinsics.checkNotNullParameter(message, "message");
        try {
            // Locked per writer, so the chunks of two messages never interleave on the stream.
            synchronized (writer) {
                OutputStream out = writer.out;
                // Types 1 to 6 are the protocol control messages.
                int chunkStreamId = message.type >= 1 && message.type <= 6 ? 2 : 3;
                // Masked to the unsigned 32-bit range.
                long timestamp = message.timestamp & 0xffffffffL;
                // From 0xFFFFFF up, the 24-bit field holds 0xFFFFFF and the full value follows in
                // 4 extra bytes.
                boolean extended = timestamp >= 0xffffffL;
                byte[] data = message.data;
                // Format 0: timestamp, length, type, then the little-endian message stream id.
                out.write(chunkStreamId);
                ProtocolChecks.writeUInt24(out, extended ? 0xffffff : (int) timestamp);
                ProtocolChecks.writeUInt24(out, data.length);
                out.write(message.type);
                out.write(message.stream & 0xff);
                out.write(message.stream >>> 8 & 0xff);
                out.write(message.stream >>> 16 & 0xff);
                out.write(message.stream >>> 24 & 0xff);
                if (extended) {
                    ProtocolChecks.writeUInt32(out, timestamp);
                }
                int offset = 0;
                // A do-while loop, so an empty body still sends its single header.
                do {
                    if (offset > 0) {
                        // Format 3 continuation, repeating an extended timestamp.
                        out.write(0xc0 | chunkStreamId);
                        if (extended) {
                            ProtocolChecks.writeUInt32(out, timestamp);
                        }
                    }
                    int n = Math.min(writer.chunkSize, data.length - offset);
                    out.write(data, offset, n);
                    offset += n;
                } while (offset < data.length);
            }
        } catch (IOException e) {
            // The IOException reaches the caller unwrapped, though write declares none.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
