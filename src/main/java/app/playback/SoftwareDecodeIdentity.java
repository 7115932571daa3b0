/*
 * Identifies a software decoder setup by device model, OS build fingerprint and decoder build.
 * Only model and decoderBuild are stored. The fingerprint is read from Build.FINGERPRINT whenever
 * hashCode or toString runs, so within one process it is the same for every instance.
 */
package app.playback;

import android.os.Build;

import util.MessageUtils;
import kotlin.jvm.internal.Intrinsics;

public final class SoftwareDecodeIdentity {
    public final String model;
    public final String decoderBuild;

    public SoftwareDecodeIdentity(String model, String decoderBuild) {
        String fingerprint = Build.FINGERPRINT;
        Intrinsics.checkNotNullParameter(model, "model");
        // Build.FINGERPRINT is checked under the name osBuild, so construction fails if it is
        // null.
        Intrinsics.checkNotNullParameter(fingerprint, "osBuild");
        Intrinsics.checkNotNullParameter(decoderBuild, "decoderBuild");
        this.model = model;
        this.decoderBuild = decoderBuild;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SoftwareDecodeIdentity)) return false;
        SoftwareDecodeIdentity other = (SoftwareDecodeIdentity) obj;
        return Intrinsics.areEqual(this.model, other.model) && Intrinsics.areEqual(Build.FINGERPRINT, Build.FINGERPRINT) && Intrinsics.areEqual(this.decoderBuild, other.decoderBuild);
    }

    @Override
    public final int hashCode() {
        // Folds model, the current fingerprint and decoderBuild in that order.
        return this.decoderBuild.hashCode() + MessageUtils.combineString(this.model.hashCode() * 31, 31, Build.FINGERPRINT);
    }

    public final String toString() {
        return MessageUtils.appendAndBuild(new StringBuilder("YlSoftwareDecodeIdentity(model=").append(this.model).append(", osBuild=").append(Build.FINGERPRINT).append(", decoderBuild="), this.decoderBuild, ")");
    }
}
