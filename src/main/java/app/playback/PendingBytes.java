package app.playback;

/** One chunk of bytes waiting to be written, and how much of it has been written so far. */
public final class PendingBytes {
    public byte[] data;
    /**
     * Count of bytes of data already written, from 0 up to data.length.
     */
    public int offset;
}
