/*
 * Value holder for one codec's reported properties. Two descriptors are equal only when all five
 * fields match, hashCode mixes the same five fields so equal descriptors hash alike, and toString
 * prints every field.
 */
package app.playback;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Identity facts about an installed video codec, as the decoder reported them. No opinion inside.
 * `supportedTypes` is what the codec listed as supported, verbatim.
 */
public final class CodecDescriptor {
    public final String name;
    public final boolean hardwareAccelerated;
    public final boolean softwareOnly;
    public final String canonicalName;
    public final List<String> supportedTypes;

    public CodecDescriptor(String name, boolean hardwareAccelerated, boolean softwareOnly, String canonicalName, List<String> supportedTypes) {
        this.name = name;
        this.hardwareAccelerated = hardwareAccelerated;
        this.softwareOnly = softwareOnly;
        this.canonicalName = canonicalName;
        this.supportedTypes = supportedTypes;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CodecDescriptor)) {
            return false;
        }
        CodecDescriptor other = (CodecDescriptor) o;
        // Intrinsics.areEqual is an equals that tolerates null, so two null names compare equal
        // here.
        if (!Intrinsics.areEqual(name, other.name)) {
            return false;
        }
        if (hardwareAccelerated != other.hardwareAccelerated) {
            return false;
        }
        if (softwareOnly != other.softwareOnly) {
            return false;
        }
        if (!Intrinsics.areEqual(canonicalName, other.canonicalName)) {
            return false;
        }
        // List equality depends on order: the same types listed in a different order make the
        // descriptors unequal.
        if (!Intrinsics.areEqual(supportedTypes, other.supportedTypes)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = name.hashCode() * 31;
        int i1 = (Boolean.hashCode(hardwareAccelerated) + i) * 31;
        // Folds the fields in declaration order with multiplier 31, so the result is (((name·31 +
        // hw)·31 + sw)·31 + canonicalName)·31 + supportedTypes, each term being that field's own
        // hash; Boolean.hashCode gives 1231 for true and 1237 for false.
        int hash = (this.canonicalName.hashCode() + (Boolean.hashCode(softwareOnly) + i1) * 31) * 31;
        return supportedTypes.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "YlCodecDescriptor(name=" + name + ", hardwareAccelerated=" + hardwareAccelerated + ", softwareOnly=" + softwareOnly + ", canonicalName="
                + canonicalName + ", supportedTypes=" + supportedTypes + ")";
    }
}
