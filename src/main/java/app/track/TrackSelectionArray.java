package app.track;

import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.RendererConfiguration;
import com.google.common.base.Preconditions;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

import java.util.Objects;

/**
 * Formats and selections are parallel arrays indexed by renderer position; the constructor rejects
 * arrays of different length.
 */
public final class TrackSelectionArray {
    public final int length;
    public final RendererConfiguration[] formats;
    public final ExoTrackSelection[] selections;
    public final Tracks info;
    public final Object tag;
    public TrackSelectionArray(RendererConfiguration[] formats, ExoTrackSelection[] selections, Tracks trackGroups, Object info) {
        Preconditions.checkArgument(formats.length == selections.length);
        this.formats = formats;
        // The selections array is cloned so later writes to the caller's array do not change this
        // instance; formats is kept as passed.
        this.selections = (ExoTrackSelection[]) selections.clone();
        this.info = trackGroups;
        this.tag = info;
        this.length = formats.length;
    }
    /**
     * Compares only the format and selection at one index, so two arrays can be equivalent at some
     * positions and not others.
     */
    public final boolean isEquivalentAt(TrackSelectionArray trackSelectionArray, int i2) {
        if (trackSelectionArray == null) {
            return false;
        }
        return Objects.equals(this.formats[i2], trackSelectionArray.formats[i2]) && Objects.equals(this.selections[i2], trackSelectionArray.selections[i2]);
    }
    public final boolean hasFormatAt(int i2) {
        return this.formats[i2] != null;
    }
}
