// Stand-in for Media3's androidx.media3.common.TrackSelectionOverride.
package androidx.media3.common;

import androidx.annotation.Nullable;
import com.google.common.collect.ImmutableList;
import java.util.List;

public final class TrackSelectionOverride {
    public final TrackGroup mediaTrackGroup;
    public final ImmutableList<Integer> trackIndices;

    public TrackSelectionOverride(TrackGroup mediaTrackGroup, int trackIndex) {
        this(mediaTrackGroup, ImmutableList.of(trackIndex));
    }

    public TrackSelectionOverride(TrackGroup mediaTrackGroup, List<Integer> trackIndices) {
        for (int index : trackIndices) {
            if (index < 0 || index >= mediaTrackGroup.length) throw new IndexOutOfBoundsException();
        }
        this.mediaTrackGroup = mediaTrackGroup;
        this.trackIndices = ImmutableList.copyOf(trackIndices);
    }

    public int getType() {
        return mediaTrackGroup.type;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof TrackSelectionOverride)) return false;
        TrackSelectionOverride other = (TrackSelectionOverride) o;
        return mediaTrackGroup.equals(other.mediaTrackGroup) && trackIndices.equals(other.trackIndices);
    }

    @Override
    public int hashCode() {
        return mediaTrackGroup.hashCode() + 31 * trackIndices.hashCode();
    }
}
