/*
 * Holds per-renderer configurations and track selections of equal length, together with the tracks
 * and an opaque tag. isEquivalentAt compares one renderer index across two arrays, requiring both
 * its configuration and its selection to be equal.
 */
package app.track;

import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.RendererConfiguration;
import com.google.common.base.Preconditions;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

import java.util.Objects;

public final class TrackSelectionArray {
    public final int length;
    public final RendererConfiguration[] formats;
    public final ExoTrackSelection[] selections;
    public final Tracks info;
    public final Object tag;
    public TrackSelectionArray(RendererConfiguration[] formats, ExoTrackSelection[] selections, Tracks tracks, Object tag) {
        // Mismatched lengths throw IllegalArgumentException, so length is valid for both arrays.
        Preconditions.checkArgument(formats.length == selections.length);
        this.formats = formats;
        // selections is cloned, so later writes to the caller's array do not reach this object;
        // formats is kept as given.
        this.selections = (ExoTrackSelection[]) selections.clone();
        this.info = tracks;
        this.tag = tag;
        this.length = formats.length;
    }
    /**
     * A null other returns false; an index outside either array throws
     * ArrayIndexOutOfBoundsException; null entries count as equal to null.
     */
    public final boolean isEquivalentAt(TrackSelectionArray trackSelectionArray, int index) {
        if (trackSelectionArray == null) {
            return false;
        }
        return Objects.equals(this.formats[index], trackSelectionArray.formats[index]) && Objects.equals(this.selections[index], trackSelectionArray.selections[index]);
    }
    public final boolean hasFormatAt(int index) {
        return this.formats[index] != null;
    }
}
