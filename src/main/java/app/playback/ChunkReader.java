package app.playback;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reassembly state of the incoming RTMP chunk streams: one ChunkState per chunk stream id, the
 * bytes held by partly assembled messages, and the peer's chunk size.
 */
public final class ChunkReader {
    public final InputStream input;
    /**
     * Keyed by chunk stream id; LinkedHashMap keeps the ids in insertion order.
     */
    public final Map chunks;
    public int bufferedBytes;
    // The protocol's chunk size until the peer sends Set Chunk Size.
    public int chunkSize;

    public ChunkReader(InputStream input) {
        this.input = input;
        this.chunks = new LinkedHashMap();
        this.chunkSize = 128;
    }
}
