// Stand-in for Media3's androidx.media3.exoplayer.upstream.Allocation.
package androidx.media3.exoplayer.upstream;

public final class Allocation {
    public final byte[] data;
    public final int offset;

    public Allocation(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }
}
