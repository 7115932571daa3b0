// Stand-in for Media3's androidx.media3.exoplayer.SeekParameters.
package androidx.media3.exoplayer;

import androidx.annotation.Nullable;

public final class SeekParameters {
    public static final SeekParameters EXACT = new SeekParameters(0, 0);
    public static final SeekParameters DEFAULT = EXACT;

    public final long toleranceBeforeUs;
    public final long toleranceAfterUs;

    public SeekParameters(long toleranceBeforeUs, long toleranceAfterUs) {
        if (toleranceBeforeUs < 0 || toleranceAfterUs < 0) throw new IllegalArgumentException();
        this.toleranceBeforeUs = toleranceBeforeUs;
        this.toleranceAfterUs = toleranceAfterUs;
    }

    /** The sync point to seek to for a position lying between two sync points. */
    public long resolveSeekPositionUs(long positionUs, long firstSyncUs, long secondSyncUs) {
        if (toleranceBeforeUs == 0 && toleranceAfterUs == 0) return positionUs;
        // These bounds use plain subtraction and addition, so they can wrap for very large
        // tolerances such as Long.MAX_VALUE, whereas Media3 clamps them to Long.MIN_VALUE and
        // Long.MAX_VALUE.
        long minPositionUs = positionUs - toleranceBeforeUs;
        long maxPositionUs = positionUs + toleranceAfterUs;
        boolean firstOk = minPositionUs <= firstSyncUs && firstSyncUs <= maxPositionUs;
        boolean secondOk = minPositionUs <= secondSyncUs && secondSyncUs <= maxPositionUs;
        if (firstOk && secondOk) {
            return Math.abs(firstSyncUs - positionUs) <= Math.abs(secondSyncUs - positionUs) ? firstSyncUs : secondSyncUs;
        }
        return firstOk ? firstSyncUs : secondOk ? secondSyncUs : minPositionUs;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof SeekParameters && ((SeekParameters) o).toleranceBeforeUs == toleranceBeforeUs
                && ((SeekParameters) o).toleranceAfterUs == toleranceAfterUs;
    }

    @Override
    public int hashCode() { return 31 * (int) toleranceBeforeUs + (int) toleranceAfterUs; }
}
