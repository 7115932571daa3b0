package app.playback;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function1;

/**
 * A one-argument function over tracks; the kind picks the body. PlaybackSession builds its
 * available bitrate list (8, 9, 10, 1, 2) and finds the selected video format (11, 12) with
 * them; kind 6 is the track selector's initial gap-group test.
 */
public final class TrackListFunction implements Function1 {
    /**
     * Only kinds 1, 2, 6 and 8 to 12 have bodies; any other kind throws when invoked.
     */
    public final int kind;

    public TrackListFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.kind) {
            case 1:
                // filterNotNull's test: the nulls are dropped.
                return arg == null;
            case 2:
                // distinct's key: the value itself.
                return arg;
            case 6:
                // No group is a gap group until the source builder's test replaces this one.
                return false;
            case 8:
                // Type 2 is C.TRACK_TYPE_VIDEO, so only video groups pass.
                return ((Tracks.Group) arg).getType() == 2;
            case 9:
                // Every format of the group, selected or not, so the list offers every bitrate.
                return formats((Tracks.Group) arg, false);
            case 10: {
                // A bitrate the format does not declare (NO_VALUE, -1) or 0 becomes null.
                int bitrate = ((Format) arg).bitrate;
                return bitrate > 0 ? Integer.valueOf(bitrate) : null;
            }
            case 11: {
                Tracks.Group group = (Tracks.Group) arg;
                // A video group with at least one selected track.
                return group.getType() == 2 && group.isSelected();
            }
            case 12:
                return formats((Tracks.Group) arg, true);
            default:
                throw new IllegalStateException("kind " + this.kind);
        }
    }

    /** The group's track formats in track order; only the selected tracks when selectedOnly. */
    private static List<Format> formats(Tracks.Group group, boolean selectedOnly) {
        List<Format> formats = new ArrayList<>();
        for (int i = 0; i < group.length; i++) {
            // With selectedOnly false every track is taken; an empty group gives an empty list.
            if (!selectedOnly || group.isTrackSelected(i)) {
                formats.add(group.getTrackFormat(i));
            }
        }
        return formats;
    }
}
