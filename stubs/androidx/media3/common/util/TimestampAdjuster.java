// Stand-in for Media3's androidx.media3.common.util.TimestampAdjuster (90 kHz MPEG timestamps to µs, with wraparound).
package androidx.media3.common.util;

import androidx.media3.common.C;

public final class TimestampAdjuster {
    public static final long MODE_NO_OFFSET = Long.MAX_VALUE;
    public static final long MODE_SHARED = Long.MAX_VALUE - 1;
    private static final long MAX_PTS_PLUS_ONE = 0x200000000L;

    private long firstSampleTimestampUs;
    private long timestampOffsetUs;
    private long lastUnadjustedTimestampUs;

    public TimestampAdjuster(long firstSampleTimestampUs) {
        reset(firstSampleTimestampUs);
    }

    public synchronized void reset(long firstSampleTimestampUs) {
        this.firstSampleTimestampUs = firstSampleTimestampUs;
        this.timestampOffsetUs = firstSampleTimestampUs == MODE_NO_OFFSET ? 0 : C.TIME_UNSET;
        this.lastUnadjustedTimestampUs = C.TIME_UNSET;
    }

    /** Adjusts a 33-bit 90 kHz timestamp, choosing the wrap closest to the previous one. */
    public synchronized long adjustTsTimestamp(long pts90Khz) {
        if (pts90Khz == C.TIME_UNSET) return C.TIME_UNSET;
        if (lastUnadjustedTimestampUs != C.TIME_UNSET) {
            long lastPts = usToNonWrappedPts(lastUnadjustedTimestampUs);
            long closestWrapCount = (lastPts + (MAX_PTS_PLUS_ONE / 2)) / MAX_PTS_PLUS_ONE;
            long ptsWrapBelow = pts90Khz + (MAX_PTS_PLUS_ONE * (closestWrapCount - 1));
            long ptsWrapAbove = pts90Khz + (MAX_PTS_PLUS_ONE * closestWrapCount);
            pts90Khz = Math.abs(ptsWrapBelow - lastPts) < Math.abs(ptsWrapAbove - lastPts) ? ptsWrapBelow : ptsWrapAbove;
        }
        return adjustSampleTimestamp(ptsToUs(pts90Khz));
    }

    public synchronized long adjustSampleTimestamp(long timeUs) {
        if (timeUs == C.TIME_UNSET) return C.TIME_UNSET;
        if (timestampOffsetUs == C.TIME_UNSET) {
            // In MODE_SHARED the first sample maps to zero here; Media3 uses the timestamp passed
            // to sharedInitializeOrWait on the calling thread.
            long desired = firstSampleTimestampUs == MODE_SHARED ? 0 : firstSampleTimestampUs;
            timestampOffsetUs = desired - timeUs;
        }
        lastUnadjustedTimestampUs = timeUs;
        return timeUs + timestampOffsetUs;
    }

    public static long ptsToUs(long pts) { return (pts * C.MICROS_PER_SECOND) / 90000; }
    public static long usToNonWrappedPts(long us) { return (us * 90000) / C.MICROS_PER_SECOND; }
}
