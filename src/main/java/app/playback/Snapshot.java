/*
 * Wraps an EngineSnapshot as a Marker with value equality: two Snapshots are equal when their
 * snapshots are equal, and hashCode delegates so equal instances hash alike.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class Snapshot implements Marker {
    public final EngineSnapshot value;

    public Snapshot(EngineSnapshot engineSnapshot) {
        this.value = engineSnapshot;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Snapshot)) {
            return false;
        }
        if (Intrinsics.areEqual(this.value, ((Snapshot) obj).value)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // value must be non-null here, although equals tolerates null through areEqual.
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return "Snapshot(value=" + this.value + ")";
    }
}
