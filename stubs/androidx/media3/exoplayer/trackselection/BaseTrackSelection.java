// Stand-in for Media3's androidx.media3.exoplayer.trackselection.BaseTrackSelection: tracks ordered by
// decreasing bitrate, with exclusion times.
package androidx.media3.exoplayer.trackselection;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import java.util.Arrays;

public abstract class BaseTrackSelection implements ExoTrackSelection {
    protected final TrackGroup group;
    protected final int length;
    protected final int[] tracks;
    private final int type;
    private final Format[] formats;
    private final long[] excludeUntilTimes;

    public BaseTrackSelection(TrackGroup group, int... tracks) {
        this(group, tracks, TYPE_UNSET);
    }

    public BaseTrackSelection(TrackGroup group, int[] tracks, int type) {
        if (tracks.length == 0) throw new IllegalStateException();
        this.type = type;
        this.group = group;
        this.length = tracks.length;
        Format[] formats = new Format[length];
        for (int i = 0; i < tracks.length; i++) formats[i] = group.getFormat(tracks[i]);
        Arrays.sort(formats, (a, b) -> b.bitrate - a.bitrate);
        this.formats = formats;
        this.tracks = new int[length];
        for (int i = 0; i < length; i++) this.tracks[i] = group.indexOf(formats[i]);
        excludeUntilTimes = new long[length];
    }

    @Override public void enable() {}
    @Override public void disable() {}
    @Override public final int getType() { return type; }
    @Override public final TrackGroup getTrackGroup() { return group; }
    @Override public final int length() { return tracks.length; }
    @Override public final Format getFormat(int index) { return formats[index]; }

    @Override
    public final int indexOf(Format format) {
        for (int i = 0; i < length; i++) if (formats[i] == format) return i;
        return C.INDEX_UNSET;
    }

    @Override
    public final int indexOf(int indexInTrackGroup) {
        for (int i = 0; i < length; i++) if (tracks[i] == indexInTrackGroup) return i;
        return C.INDEX_UNSET;
    }

    @Override public final Format getSelectedFormat() { return formats[getSelectedIndex()]; }
    @Override public void onPlaybackSpeed(float playbackSpeed) {}

    @Override
    public boolean isTrackExcluded(int index, long nowMs) {
        // Nothing in this stub ever writes these times, so they stay zero and exclusion depends
        // only on the clock value passed in. Media3's class fills them through its excludeTrack
        // method.
        return excludeUntilTimes[index] > nowMs;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        BaseTrackSelection other = (BaseTrackSelection) obj;
        return group.equals(other.group) && Arrays.equals(tracks, other.tracks);
    }

    @Override
    public int hashCode() { return 31 * System.identityHashCode(group) + Arrays.hashCode(tracks); }
}
