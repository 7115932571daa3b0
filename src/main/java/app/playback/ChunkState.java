package app.playback;

/**
 * Header fields of one incoming chunk stream and the message being assembled on it.
 */
public final class ChunkState {
    public long timestamp;
    public long delta;
    public int length;
    public int type;
    public int stream;
    public boolean extended;
    public long extendedValue;
    public byte[] data;
    /**
     * How many bytes of data have arrived so far for the message being assembled.
     */
    public int received;
}
