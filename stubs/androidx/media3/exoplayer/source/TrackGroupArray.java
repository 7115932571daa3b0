// Stand-in for Media3's androidx.media3.exoplayer.source.TrackGroupArray.
package androidx.media3.exoplayer.source;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.TrackGroup;
import com.google.common.collect.ImmutableList;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length;
    private final ImmutableList<TrackGroup> trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        // Duplicate groups are accepted silently here, whereas Media3's constructor logs an error
        // when identical groups are added.
        this.trackGroups = ImmutableList.copyOf(trackGroups);
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) { return trackGroups.get(index); }

    public int indexOf(TrackGroup group) {
        int index = trackGroups.indexOf(group);
        return index >= 0 ? index : C.INDEX_UNSET;
    }

    public boolean isEmpty() { return length == 0; }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof TrackGroupArray && trackGroups.equals(((TrackGroupArray) o).trackGroups);
    }

    @Override
    public int hashCode() { return trackGroups.hashCode(); }
}
