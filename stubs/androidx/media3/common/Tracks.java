// Stand-in for Media3's androidx.media3.common.Tracks (+ Group).
package androidx.media3.common;

import androidx.annotation.Nullable;
import com.google.common.collect.ImmutableList;
import java.util.Arrays;
import java.util.List;

public final class Tracks {
    /** One track group with the support and selection state of its tracks. */
    public static final class Group {
        public final int length;
        private final TrackGroup mediaTrackGroup;
        private final boolean adaptiveSupported;
        private final int[] trackSupport;
        private final boolean[] trackSelected;

        public Group(TrackGroup mediaTrackGroup, boolean adaptiveSupported, int[] trackSupport, boolean[] trackSelected) {
            this.length = mediaTrackGroup.length;
            if (length != trackSupport.length || length != trackSelected.length) throw new IllegalArgumentException();
            this.mediaTrackGroup = mediaTrackGroup;
            this.adaptiveSupported = adaptiveSupported && length > 1;
            this.trackSupport = trackSupport.clone();
            this.trackSelected = trackSelected.clone();
        }

        public TrackGroup getMediaTrackGroup() { return mediaTrackGroup; }
        public Format getTrackFormat(int trackIndex) { return mediaTrackGroup.getFormat(trackIndex); }
        public int getTrackSupport(int trackIndex) { return trackSupport[trackIndex]; }
        public boolean isTrackSupported(int trackIndex) { return isTrackSupported(trackIndex, false); }

        public boolean isTrackSupported(int trackIndex, boolean allowExceedsCapabilities) {
            return trackSupport[trackIndex] == C.FORMAT_HANDLED
                    || (allowExceedsCapabilities && trackSupport[trackIndex] == C.FORMAT_EXCEEDS_CAPABILITIES);
        }

        public boolean isSelected() {
            for (boolean b : trackSelected) if (b) return true;
            return false;
        }

        public boolean isSupported() { return isSupported(false); }

        public boolean isSupported(boolean allowExceedsCapabilities) {
            for (int i = 0; i < trackSupport.length; i++) if (isTrackSupported(i, allowExceedsCapabilities)) return true;
            return false;
        }

        public boolean isTrackSelected(int trackIndex) { return trackSelected[trackIndex]; }
        public int getType() { return mediaTrackGroup.type; }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (!(o instanceof Group)) return false;
            Group g = (Group) o;
            return adaptiveSupported == g.adaptiveSupported && mediaTrackGroup.equals(g.mediaTrackGroup)
                    && Arrays.equals(trackSupport, g.trackSupport) && Arrays.equals(trackSelected, g.trackSelected);
        }

        @Override
        public int hashCode() {
            return ((mediaTrackGroup.hashCode() * 31 + (adaptiveSupported ? 1 : 0)) * 31 + Arrays.hashCode(trackSupport)) * 31
                    + Arrays.hashCode(trackSelected);
        }
    }

    public static final Tracks EMPTY = new Tracks(ImmutableList.of());

    private final ImmutableList<Group> groups;

    public Tracks(List<Group> groups) {
        this.groups = ImmutableList.copyOf(groups);
    }

    public ImmutableList<Group> getGroups() { return groups; }
    public boolean isEmpty() { return groups.isEmpty(); }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof Tracks && groups.equals(((Tracks) o).groups);
    }

    @Override
    public int hashCode() { return groups.hashCode(); }
}
