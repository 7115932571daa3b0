// Stand-in for Media3's androidx.media3.extractor.SeekPoint.
package androidx.media3.extractor;

import androidx.annotation.Nullable;

public final class SeekPoint {
    public static final SeekPoint START = new SeekPoint(0, 0);

    public final long timeUs;
    public final long position;

    public SeekPoint(long timeUs, long position) {
        this.timeUs = timeUs;
        this.position = position;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof SeekPoint && ((SeekPoint) o).timeUs == timeUs && ((SeekPoint) o).position == position;
    }

    @Override
    public int hashCode() { return 31 * (int) timeUs + (int) position; }
}
