/*
 * Immutable record of one container stream: identity, codec, picture size, timing, audio layout,
 * bitrate, language, duration, codec configuration bytes and color properties. equals and hashCode
 * cover all twenty-one fields in declaration order. codecConfig is compared by reference but
 * hashed and printed by content.
 */
package app.playback;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

/**
 * Description of one stream of a container.
 */
public final class StreamInfo {
    public final int index;
    public final StreamKind kind;
    public final StreamCodec codec;
    public final int width;
    public final int height;
    public final double frameRate;
    public final int profile;
    public final int level;
    public final int sampleRate;
    public final int channelCount;
    public final long bitrate;
    public final String language;
    public final long durationUs;
    /**
     * The constructor stores the caller's array without copying it, so later writes to that array
     * show up in hashCode and toString.
     */
    public final byte[] codecConfig;
    public final int fpsNumerator;
    public final int fpsDenominator;
    public final int bitDepth;
    public final int chroma;
    public final int colorRange;
    public final int colorSpace;
    public final int colorTransfer;

    /**
     * Takes every field positionally with no checks; kind and codec must be non-null for hashCode
     * to work.
     */
    public StreamInfo(int index, StreamKind kind, StreamCodec codec, int width, int height, double frameRate, int profile,
            int level, int sampleRate, int channelCount, long bitrate, String language, long durationUs,
            byte[] codecConfig, int fpsNumerator, int fpsDenominator, int bitDepth, int chroma, int colorRange,
            int colorSpace, int colorTransfer) {
        this.index = index;
        this.kind = kind;
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.profile = profile;
        this.level = level;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitrate = bitrate;
        this.language = language;
        this.durationUs = durationUs;
        this.codecConfig = codecConfig;
        this.fpsNumerator = fpsNumerator;
        this.fpsDenominator = fpsDenominator;
        this.bitDepth = bitDepth;
        this.chroma = chroma;
        this.colorRange = colorRange;
        this.colorSpace = colorSpace;
        this.colorTransfer = colorTransfer;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance short-circuits before any field is compared.
        if (this == obj) {
            return true;
        }
        // Any other type, including null, is unequal.
        if (!(obj instanceof StreamInfo)) {
            return false;
        }
        StreamInfo streamInfo = (StreamInfo) obj;
        // frameRate uses Double.compare, so NaN equals NaN while 0.0 and -0.0 differ, matching
        // Double.hashCode. codecConfig goes through Intrinsics.areEqual, which calls
        // Object.equals, so two distinct arrays holding the same bytes are unequal. language is
        // compared null-safely.
        if (this.index == streamInfo.index && this.kind == streamInfo.kind && this.codec == streamInfo.codec && this.width == streamInfo.width && this.height == streamInfo.height && Double.compare(this.frameRate, streamInfo.frameRate) == 0 && this.profile == streamInfo.profile && this.level == streamInfo.level && this.sampleRate == streamInfo.sampleRate && this.channelCount == streamInfo.channelCount && this.bitrate == streamInfo.bitrate && Intrinsics.areEqual(this.language, streamInfo.language) && this.durationUs == streamInfo.durationUs && Intrinsics.areEqual(this.codecConfig, streamInfo.codecConfig) && this.fpsNumerator == streamInfo.fpsNumerator && this.fpsDenominator == streamInfo.fpsDenominator && this.bitDepth == streamInfo.bitDepth && this.chroma == streamInfo.chroma && this.colorRange == streamInfo.colorRange && this.colorSpace == streamInfo.colorSpace && this.colorTransfer == streamInfo.colorTransfer) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step adds a field's hash and multiplies by 31; for example, index 1 and a kind hash
        // of k give (31 + k) * 31 after the second step.
        int hash = Integer.hashCode(this.index) * 31;
        // kind and codec are dereferenced, so a null in either one throws here.
        hash = (this.kind.hashCode() + hash) * 31;
        hash = (this.codec.hashCode() + hash) * 31;
        hash = (Integer.hashCode(this.width) + hash) * 31;
        hash = (Integer.hashCode(this.height) + hash) * 31;
        hash = (Double.hashCode(this.frameRate) + hash) * 31;
        hash = (Integer.hashCode(this.profile) + hash) * 31;
        hash = (Integer.hashCode(this.level) + hash) * 31;
        hash = (Integer.hashCode(this.sampleRate) + hash) * 31;
        hash = (Integer.hashCode(this.channelCount) + hash) * 31;
        hash = (Long.hashCode(this.bitrate) + hash) * 31;
        // A null language contributes 0.
        hash = (hash + (this.language == null ? 0 : this.language.hashCode())) * 31;
        hash = (Long.hashCode(this.durationUs) + hash) * 31;
        // Hashed by content: equal bytes give equal hashes even across different arrays. This
        // still keeps the hash contract, since equal objects hold the same array.
        hash = (Arrays.hashCode(this.codecConfig) + hash) * 31;
        hash = (Integer.hashCode(this.fpsNumerator) + hash) * 31;
        hash = (Integer.hashCode(this.fpsDenominator) + hash) * 31;
        hash = (Integer.hashCode(this.bitDepth) + hash) * 31;
        hash = (Integer.hashCode(this.chroma) + hash) * 31;
        hash = (Integer.hashCode(this.colorRange) + hash) * 31;
        hash = (Integer.hashCode(this.colorSpace) + hash) * 31;
        // The last field is added without a final multiply.
        return Integer.hashCode(this.colorTransfer) + hash;
    }

    @Override
    public String toString() {
        // Prints the bytes, for example [1, 2], or null for a missing array.
        String arrays = Arrays.toString(this.codecConfig);
        // The printed prefix is YlNativeStreamInfo, not the class name.
        StringBuilder m = new StringBuilder("YlNativeStreamInfo(index=");
        m.append(this.index);
        m.append(", kind=");
        m.append(this.kind);
        m.append(", codec=");
        m.append(this.codec);
        m.append(", width=");
        m.append(this.width);
        m.append(", height=");
        m.append(this.height);
        m.append(", frameRate=");
        m.append(this.frameRate);
        m.append(", profile=");
        m.append(this.profile);
        m.append(", level=");
        m.append(this.level);
        m.append(", sampleRate=");
        m.append(this.sampleRate);
        m.append(", channelCount=");
        m.append(this.channelCount);
        m.append(", bitrate=");
        m.append(this.bitrate);
        m.append(", language=");
        m.append(this.language);
        m.append(", durationUs=");
        m.append(this.durationUs);
        m.append(", codecConfig=");
        m.append(arrays);
        m.append(", fpsNumerator=");
        m.append(this.fpsNumerator);
        m.append(", fpsDenominator=");
        m.append(this.fpsDenominator);
        m.append(", bitDepth=");
        m.append(this.bitDepth);
        m.append(", chroma=");
        m.append(this.chroma);
        m.append(", colorRange=");
        m.append(this.colorRange);
        m.append(", colorSpace=");
        m.append(this.colorSpace);
        m.append(", colorTransfer=");
        m.append(this.colorTransfer);
        m.append(")");
        return m.toString();
    }
}
