// Stand-in for Media3's androidx.media3.exoplayer.dash.DashSegmentIndex: the numbered segments of a representation.
package androidx.media3.exoplayer.dash;

import androidx.media3.exoplayer.dash.manifest.RangedUri;

/**
 * Media3's interface also declares getSegmentNum, getTimeUs and getDurationUs, which this stub
 * leaves out.
 */
public interface DashSegmentIndex {
    int INDEX_UNBOUNDED = -1;

    RangedUri getSegmentUrl(long segmentNum);

    long getFirstSegmentNum();

    long getSegmentCount(long periodDurationUs);
}
