/*
 * Describes one video track option by its id, its track group, its index within that group and a
 * supported flag. It is an immutable value whose equality and hash cover all four fields.
 */
package app.playback;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;
import androidx.media3.common.TrackGroup;

/** A video track candidate: its id, group, index within the group and whether it is supported. */
public final class VideoCandidate {
    @NotNull public final String id;
    @NotNull public final TrackGroup group;
    public final int index;
    public final boolean supported;

    public VideoCandidate(@NotNull String id, @NotNull TrackGroup group, int index, boolean supported) {
        this.id = id;
        this.group = group;
        this.index = index;
        this.supported = supported;
    }

    /**
     * Id and group use null-tolerant equals, while index and supported are compared directly, so
     * candidates match only when all four agree.
     */
    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof VideoCandidate)) return false;
        VideoCandidate that = (VideoCandidate) other;
        return Intrinsics.areEqual(id, that.id)
                && Intrinsics.areEqual(group, that.group)
                && index == that.index
                && supported == that.supported;
    }

    /**
     * Folds the same four fields with the multiply-by-31 step, hashing the flag through
     * Boolean.hashCode, so equal candidates hash alike.
     */
    @Override public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + group.hashCode();
        result = 31 * result + index;
        result = 31 * result + Boolean.hashCode(supported);
        return result;
    }

    @NotNull public String toString() {
        return "YlVideoCandidate(id=" + id + ", group=" + group + ", index=" + index + ", supported=" + supported + ")";
    }
}
