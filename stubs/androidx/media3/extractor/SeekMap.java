// Stand-in for Media3's androidx.media3.extractor.SeekMap (+ Unseekable, SeekPoints).
package androidx.media3.extractor;

import androidx.annotation.Nullable;

public interface SeekMap {
    /** A map for media that cannot be seeked (only the start can be returned to). */
    class Unseekable implements SeekMap {
        private final long durationUs;
        private final SeekPoints startSeekPoints;

        public Unseekable(long durationUs) {
            this(durationUs, 0);
        }

        public Unseekable(long durationUs, long startPosition) {
            this.durationUs = durationUs;
            this.startSeekPoints = new SeekPoints(startPosition == 0 ? SeekPoint.START : new SeekPoint(0, startPosition));
        }

        @Override public boolean isSeekable() { return false; }
        @Override public long getDurationUs() { return durationUs; }
        @Override public SeekPoints getSeekPoints(long timeUs) { return startSeekPoints; }
    }

    /** The one or two seek points around a time. */
    final class SeekPoints {
        public final SeekPoint first;
        public final SeekPoint second;

        public SeekPoints(SeekPoint point) {
            this(point, point);
        }

        public SeekPoints(SeekPoint first, SeekPoint second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            return o instanceof SeekPoints && first.equals(((SeekPoints) o).first) && second.equals(((SeekPoints) o).second);
        }

        @Override
        public int hashCode() { return 31 * first.hashCode() + second.hashCode(); }
    }

    boolean isSeekable();

    long getDurationUs();

    SeekPoints getSeekPoints(long timeUs);
}
