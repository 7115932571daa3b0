// Stand-in for Media3's androidx.media3.exoplayer.trackselection.FixedTrackSelection.
package androidx.media3.exoplayer.trackselection;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.TrackGroup;

public final class FixedTrackSelection extends BaseTrackSelection {
    private final int reason;
    @Nullable private final Object data;

    public FixedTrackSelection(TrackGroup group, int track) {
        this(group, track, TrackSelection.TYPE_UNSET);
    }

    public FixedTrackSelection(TrackGroup group, int track, int type) {
        this(group, track, type, C.SELECTION_REASON_UNKNOWN, null);
    }

    public FixedTrackSelection(TrackGroup group, int track, int type, int reason, @Nullable Object data) {
        super(group, new int[] {track}, type);
        // Stored only: unlike Media3, no getSelectionReason or getSelectionData returns these.
        this.reason = reason;
        this.data = data;
    }

    @Override public int getSelectedIndex() { return 0; }
}
