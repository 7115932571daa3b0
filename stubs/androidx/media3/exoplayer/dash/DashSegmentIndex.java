// Stand-in for Media3's androidx.media3.exoplayer.dash.DashSegmentIndex.
package androidx.media3.exoplayer.dash;

import androidx.media3.exoplayer.dash.manifest.RangedUri;

public interface DashSegmentIndex {
    int INDEX_UNBOUNDED = -1;

    long getSegmentNum(long timeUs, long periodDurationUs);

    long getDurationUs(long segmentNum, long periodDurationUs);

    RangedUri getSegmentUrl(long segmentNum);

    long getFirstSegmentNum();

    long getSegmentCount(long periodDurationUs);

    boolean isExplicit();
}
