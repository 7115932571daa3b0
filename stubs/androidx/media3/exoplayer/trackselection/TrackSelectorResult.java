// Stand-in for Media3's androidx.media3.exoplayer.trackselection.TrackSelectorResult.
package androidx.media3.exoplayer.trackselection;

import androidx.annotation.Nullable;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.RendererConfiguration;
import java.util.Objects;

public final class TrackSelectorResult {
    public final int length;
    public final @Nullable RendererConfiguration[] rendererConfigurations;
    public final @Nullable ExoTrackSelection[] selections;
    public final Tracks tracks;
    @Nullable public final Object info;

    public TrackSelectorResult(@Nullable RendererConfiguration[] rendererConfigurations, @Nullable ExoTrackSelection[] selections,
                               Tracks tracks, @Nullable Object info) {
        if (rendererConfigurations.length != selections.length) throw new IllegalArgumentException();
        this.rendererConfigurations = rendererConfigurations;
        this.selections = selections.clone();
        this.tracks = tracks;
        this.info = info;
        this.length = rendererConfigurations.length;
    }

    public boolean isRendererEnabled(int index) {
        return rendererConfigurations[index] != null;
    }

    public boolean isEquivalent(@Nullable TrackSelectorResult other) {
        if (other == null || other.selections.length != selections.length) return false;
        for (int i = 0; i < selections.length; i++) if (!isEquivalent(other, i)) return false;
        return true;
    }

    public boolean isEquivalent(@Nullable TrackSelectorResult other, int index) {
        return other != null && Objects.equals(rendererConfigurations[index], other.rendererConfigurations[index])
                && Objects.equals(selections[index], other.selections[index]);
    }
}
