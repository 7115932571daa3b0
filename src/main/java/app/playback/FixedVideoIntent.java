/*
 * Immutable value that pairs a requested video quality with its quality constraint and an optional
 * constraints envelope. equals, hashCode and toString all cover the three fields in the same
 * order, so two intents built from equal parts can stand in for each other as map keys or set
 * members.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class FixedVideoIntent {
    public FixedVideoIntent(VideoQuality quality, QualityConstraint constraints, VideoConstraints envelope) {
        // The envelope is not checked here; a null envelope hashes to 0.
        Intrinsics.checkNotNullParameter(quality, "quality");
        Intrinsics.checkNotNullParameter(constraints, "constraints");
        this.quality = quality;
        this.constraints = constraints;
        this.envelope = envelope;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FixedVideoIntent)) return false;
        FixedVideoIntent that = (FixedVideoIntent) o;
        // Each field goes through Intrinsics.areEqual, so equals puts up with a null envelope.
        if (!(Intrinsics.areEqual(this.quality, that.quality))) return false;
        if (!(Intrinsics.areEqual(this.constraints, that.constraints))) return false;
        if (!(Intrinsics.areEqual(this.envelope, that.envelope))) return false;
        return true;
    }


    public int hashCode() {
        // The constructor checks guarantee that quality and constraints are non-null, so only
        // envelope needs a null guard in the fold.
        int result = quality.hashCode();
        result = 31 * result + constraints.hashCode();
        result = 31 * result + (envelope == null ? 0 : envelope.hashCode());
        return result;
    }


    public String toString() {
        StringBuilder b = new StringBuilder();
        // Lists the three fields in declaration order and relies on each field type's own
        // toString.
        b.append("YlFixedVideoIntent(")
                .append("quality=").append(quality)
                .append(", constraints=").append(constraints)
                .append(", envelope=").append(envelope);
        b.append(')');
        return b.toString();
    }

    public final VideoQuality quality;
    public final QualityConstraint constraints;
    public final VideoConstraints envelope;
}
