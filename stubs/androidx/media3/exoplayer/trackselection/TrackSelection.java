// Stand-in for Media3's androidx.media3.exoplayer.trackselection.TrackSelection.
package androidx.media3.exoplayer.trackselection;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;

/**
 * Media3 also declares getIndexInTrackGroup, absent here.
 */
public interface TrackSelection {
    int TYPE_UNSET = 0;

    int getType();

    TrackGroup getTrackGroup();

    int length();

    Format getFormat(int index);

    int indexOf(Format format);

    int indexOf(int indexInTrackGroup);
}
