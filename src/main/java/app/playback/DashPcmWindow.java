package app.playback;

import org.jetbrains.annotations.NotNull;

import androidx.media3.common.Metadata;
import kotlin.jvm.internal.Intrinsics;

/** A start/end window for trimmed PCM audio, carried as a metadata entry of the audio format. */
public final class DashPcmWindow implements Metadata.Entry {
    /**
     * Bounds are kept as exact rationals and only rounded when a duration is asked for.
     */
    @NotNull
    public final Rational start;
    @NotNull
    public final Rational end;

    public DashPcmWindow(@NotNull Rational start, @NotNull Rational end) {
        this.start = start;
        this.end = end;
    }

    /** Both bounds are rounded at the given sample rate before subtracting. */
    public final long durationUs(int sampleRate) {
        // A window whose end is before its start gives a negative length. Callers clamp against it
        // but do not reject it.
        return this.end.roundToLong(sampleRate, true) - this.start.roundToLong(sampleRate, true);
    }

    @Override
    public boolean equals(Object other) {
        // Windows are compared by value. The trimming sink uses this to tell whether a new format
        // changes the window.
        if (this == other) return true;
        if (!(other instanceof DashPcmWindow)) return false;
        DashPcmWindow that = (DashPcmWindow) other;
        return Intrinsics.areEqual(this.start, that.start)
                && Intrinsics.areEqual(this.end, that.end);
    }

    @Override
    public int hashCode() {
        int result = this.start.hashCode();
        result = 31 * result + this.end.hashCode();
        return result;
    }

    @NotNull
    @Override 
    public String toString() {
        return "YlDashPcmWindow(start=" + this.start + ", end=" + this.end + ")";
    }
}
