// Stand-in for Media3's androidx.media3.exoplayer.DecoderCounters.
package androidx.media3.exoplayer;

public final class DecoderCounters {
    public int decoderInitCount;
    public int decoderReleaseCount;
    public int renderedOutputBufferCount;

    public synchronized void ensureUpdated() {}
}
