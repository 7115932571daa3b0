/*
 * Value type for one observation. equals requires all four fields to match, hashCode combines the
 * same four fields with multiplier 31 so equal observations hash alike, and toString lists every
 * field.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

/**
 * A single observation of software-decode state: [monotonicNs] stamps the observation,
 * [cumulativeCpuNs] and [decodeWallNs] are cumulative totals, and [thermalNominal] may be null.
 */
public final class SoftwareDecodeObservation {
    public final long monotonicNs;
    public final long cumulativeCpuNs;
    public final long decodeWallNs;
    public final Boolean thermalNominal;

    public SoftwareDecodeObservation(long monotonicNs, long cumulativeCpuNs, long decodeWallNs, Boolean thermalNominal) {
        this.monotonicNs = monotonicNs;
        this.cumulativeCpuNs = cumulativeCpuNs;
        this.decodeWallNs = decodeWallNs;
        this.thermalNominal = thermalNominal;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SoftwareDecodeObservation)) {
            return false;
        }
        SoftwareDecodeObservation other = (SoftwareDecodeObservation) o;
        if (monotonicNs != other.monotonicNs) {
            return false;
        }
        if (cumulativeCpuNs != other.cumulativeCpuNs) {
            return false;
        }
        if (decodeWallNs != other.decodeWallNs) {
            return false;
        }
        // Comparison that tolerates null: two null thermal flags are equal, while null and FALSE
        // differ.
        if (!Intrinsics.areEqual(thermalNominal, other.thermalNominal)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The result is ((monotonicNs·31 + cumulativeCpuNs)·31 + decodeWallNs)·31 + thermal, each
        // term being the field's own hash.
        int h = Long.hashCode(monotonicNs) * 31;
        int h1 = (Long.hashCode(cumulativeCpuNs) + h) * 31;
        int h2 = (Long.hashCode(decodeWallNs) + h1) * 31;
        Boolean thermal = this.thermalNominal;
        // A null flag adds 0, TRUE adds 1231 and FALSE adds 1237. For example, all three counters
        // at 0 with thermalNominal TRUE gives 1231, since Long.hashCode(0) is 0.
        return h2 + (thermal == null ? 0 : thermal.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("YlSoftwareDecodeObservation(monotonicNs=");
        builder.append(monotonicNs);
        builder.append(", cumulativeCpuNs=");
        builder.append(cumulativeCpuNs);
        builder.append(", decodeWallNs=");
        builder.append(decodeWallNs);
        builder.append(", thermalNominal=");
        return builder.append(thermalNominal).append(")").toString();
    }
}
