// Stand-in for Media3's androidx.media3.extractor.PositionHolder.
package androidx.media3.extractor;

public final class PositionHolder {
    public long position;
}
