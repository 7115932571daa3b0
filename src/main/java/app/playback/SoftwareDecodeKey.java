/*
 * Key for a software decode configuration: device model, OS build fingerprint, decoder build,
 * codec, profile, bit depth, chroma, frame size, a frame-rate fraction and a thread count.
 * Equality covers each stored field, so a change in any one, threads included, gives a different
 * key. The fingerprint is read from Build.FINGERPRINT at each call rather than kept, and the
 * output pixel format is always 1.
 */
package app.playback;

import android.os.Build;

import util.MessageUtils;
import kotlin.jvm.internal.Intrinsics;

public final class SoftwareDecodeKey {
    public final String model;
    public final String decoderBuild;
    public final int codec;
    public final int profile;
    public final int bitDepth;
    public final int chroma;
    public final int width;
    public final int height;
    /**
     * Kept as a numerator and denominator pair, so 60/2 and 30/1 are different keys even though
     * the ratios match.
     */
    public final int fpsNumerator;
    public final int fpsDenominator;
    /**
     * Part of equality and hash, so the same stream set up for 2 and for 4 threads yields two
     * keys.
     */
    public final int threads;

    public SoftwareDecodeKey(String model, String decoderBuild, int codec, int profile, int bitDepth, int chroma, int width, int height, int fpsNumerator, int fpsDenominator, int threads) {
        String fingerprint = Build.FINGERPRINT;
        Intrinsics.checkNotNullParameter(model, "model");
        // Construction fails when the fingerprint, checked under the name osBuild, is null, even
        // though it is never stored.
        Intrinsics.checkNotNullParameter(fingerprint, "osBuild");
        Intrinsics.checkNotNullParameter(decoderBuild, "decoderBuild");
        this.model = model;
        this.decoderBuild = decoderBuild;
        this.codec = codec;
        this.profile = profile;
        this.bitDepth = bitDepth;
        this.chroma = chroma;
        this.width = width;
        this.height = height;
        this.fpsNumerator = fpsNumerator;
        this.fpsDenominator = fpsDenominator;
        this.threads = threads;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SoftwareDecodeKey)) return false;
        SoftwareDecodeKey other = (SoftwareDecodeKey) obj;
        return Intrinsics.areEqual(this.model, other.model)
                && Intrinsics.areEqual(Build.FINGERPRINT, Build.FINGERPRINT)
                && Intrinsics.areEqual(this.decoderBuild, other.decoderBuild) && this.codec == other.codec && this.profile == other.profile && this.bitDepth == other.bitDepth && this.chroma == other.chroma && this.width == other.width && this.height == other.height && this.fpsNumerator == other.fpsNumerator && this.fpsDenominator == other.fpsDenominator && this.threads == other.threads;
    }

    @Override
    public final int hashCode() {
        // the trailing term stands for the fixed output pixel format 1
        return Integer.hashCode(1) + MessageUtils.combineInt(this.threads, MessageUtils.combineInt(this.fpsDenominator, MessageUtils.combineInt(this.fpsNumerator, MessageUtils.combineInt(this.height, MessageUtils.combineInt(this.width, MessageUtils.combineInt(this.chroma, MessageUtils.combineInt(this.bitDepth, MessageUtils.combineInt(this.profile, MessageUtils.combineInt(this.codec, MessageUtils.combineString(MessageUtils.combineString(this.model.hashCode() * 31, 31, Build.FINGERPRINT), 31, this.decoderBuild), 31), 31), 31), 31), 31), 31), 31), 31), 31);
    }

    public final String toString() {
        return "YlSoftwareDecodeKey(model=" + this.model + ", osBuild=" + Build.FINGERPRINT + ", decoderBuild=" + this.decoderBuild + ", codec=" + this.codec + ", profile=" + this.profile + ", bitDepth=" + this.bitDepth + ", chroma=" + this.chroma + ", width=" + this.width + ", height=" + this.height + ", fpsNumerator=" + this.fpsNumerator + ", fpsDenominator=" + this.fpsDenominator + ", threads=" + this.threads + ", outputPixelFormat=1)";
    }
}
