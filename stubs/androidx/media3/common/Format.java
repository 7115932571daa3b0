// Stand-in for Media3's androidx.media3.common.Format (+ Builder).
package androidx.media3.common;

import androidx.annotation.Nullable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Format {
    public static final int NO_VALUE = -1;
    public static final long OFFSET_SAMPLE_RELATIVE = Long.MAX_VALUE;

    /** Builds formats; every setter returns the builder. */
    public static final class Builder {
        @Nullable private String id;
        @Nullable private String label;
        @Nullable private String language;
        private int selectionFlags;
        private int roleFlags;
        private int averageBitrate = NO_VALUE;
        private int peakBitrate = NO_VALUE;
        @Nullable private String codecs;
        @Nullable private Metadata metadata;
        @Nullable private String containerMimeType;
        @Nullable private String sampleMimeType;
        private int maxInputSize = NO_VALUE;
        @Nullable private List<byte[]> initializationData;
        @Nullable private DrmInitData drmInitData;
        private long subsampleOffsetUs = OFFSET_SAMPLE_RELATIVE;
        private int width = NO_VALUE;
        private int height = NO_VALUE;
        private float frameRate = NO_VALUE;
        private int rotationDegrees;
        private float pixelWidthHeightRatio = 1f;
        @Nullable private byte[] projectionData;
        private int stereoMode = NO_VALUE;
        @Nullable private ColorInfo colorInfo;
        private int channelCount = NO_VALUE;
        private int sampleRate = NO_VALUE;
        private int pcmEncoding = NO_VALUE;
        private int encoderDelay;
        private int encoderPadding;
        private int accessibilityChannel = NO_VALUE;
        private int cryptoType = C.CRYPTO_TYPE_NONE;

        public Builder() {}

        private Builder(Format f) {
            id = f.id; label = f.label; language = f.language;
            selectionFlags = f.selectionFlags; roleFlags = f.roleFlags;
            averageBitrate = f.averageBitrate; peakBitrate = f.peakBitrate; codecs = f.codecs;
            metadata = f.metadata; containerMimeType = f.containerMimeType; sampleMimeType = f.sampleMimeType;
            maxInputSize = f.maxInputSize; initializationData = f.initializationData; drmInitData = f.drmInitData;
            subsampleOffsetUs = f.subsampleOffsetUs; width = f.width; height = f.height; frameRate = f.frameRate;
            rotationDegrees = f.rotationDegrees; pixelWidthHeightRatio = f.pixelWidthHeightRatio;
            projectionData = f.projectionData; stereoMode = f.stereoMode; colorInfo = f.colorInfo;
            channelCount = f.channelCount; sampleRate = f.sampleRate; pcmEncoding = f.pcmEncoding;
            encoderDelay = f.encoderDelay; encoderPadding = f.encoderPadding;
            accessibilityChannel = f.accessibilityChannel; cryptoType = f.cryptoType;
        }

        /**
         * Media3's builder also has setters for maxInputSize, initializationData,
         * subsampleOffsetUs, rotationDegrees, pixelWidthHeightRatio, projectionData, stereoMode,
         * encoderPadding and accessibilityChannel. This stub lacks them, and buildUpon only copies
         * values that came from this builder, so those fields always keep their defaults.
         */
        public Builder setId(@Nullable String id) { this.id = id; return this; }
        public Builder setId(int id) { this.id = Integer.toString(id); return this; }
        public Builder setLabel(@Nullable String label) { this.label = label; return this; }
        public Builder setLanguage(@Nullable String language) { this.language = language; return this; }
        public Builder setSelectionFlags(int selectionFlags) { this.selectionFlags = selectionFlags; return this; }
        public Builder setRoleFlags(int roleFlags) { this.roleFlags = roleFlags; return this; }
        public Builder setAverageBitrate(int averageBitrate) { this.averageBitrate = averageBitrate; return this; }
        public Builder setPeakBitrate(int peakBitrate) { this.peakBitrate = peakBitrate; return this; }
        public Builder setCodecs(@Nullable String codecs) { this.codecs = codecs; return this; }
        public Builder setMetadata(@Nullable Metadata metadata) { this.metadata = metadata; return this; }
        public Builder setContainerMimeType(@Nullable String mimeType) { this.containerMimeType = mimeType; return this; }
        public Builder setSampleMimeType(@Nullable String mimeType) { this.sampleMimeType = mimeType; return this; }
        public Builder setDrmInitData(@Nullable DrmInitData drmInitData) { this.drmInitData = drmInitData; return this; }
        public Builder setWidth(int width) { this.width = width; return this; }
        public Builder setHeight(int height) { this.height = height; return this; }
        public Builder setFrameRate(float frameRate) { this.frameRate = frameRate; return this; }
        public Builder setColorInfo(@Nullable ColorInfo colorInfo) { this.colorInfo = colorInfo; return this; }
        public Builder setChannelCount(int channelCount) { this.channelCount = channelCount; return this; }
        public Builder setSampleRate(int sampleRate) { this.sampleRate = sampleRate; return this; }
        public Builder setPcmEncoding(int pcmEncoding) { this.pcmEncoding = pcmEncoding; return this; }
        public Builder setEncoderDelay(int encoderDelay) { this.encoderDelay = encoderDelay; return this; }
        public Builder setCryptoType(int cryptoType) { this.cryptoType = cryptoType; return this; }

        public Format build() {
            return new Format(this);
        }
    }

    @Nullable public final String id;
    @Nullable public final String label;
    @Nullable public final String language;
    public final int selectionFlags;
    public final int roleFlags;
    public final int averageBitrate;
    public final int peakBitrate;
    /** The peak bitrate if set, else the average bitrate. */
    public final int bitrate;
    @Nullable public final String codecs;
    @Nullable public final Metadata metadata;
    @Nullable public final String containerMimeType;
    @Nullable public final String sampleMimeType;
    public final int maxInputSize;
    public final List<byte[]> initializationData;
    @Nullable public final DrmInitData drmInitData;
    public final long subsampleOffsetUs;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int rotationDegrees;
    public final float pixelWidthHeightRatio;
    @Nullable public final byte[] projectionData;
    public final int stereoMode;
    @Nullable public final ColorInfo colorInfo;
    public final int channelCount;
    public final int sampleRate;
    public final int pcmEncoding;
    public final int encoderDelay;
    public final int encoderPadding;
    public final int accessibilityChannel;
    public final int cryptoType;

    private Format(Builder b) {
        id = b.id;
        label = b.label;
        // Media3 normalizes the language code here; this stub keeps the builder's string as given.
        language = b.language == null ? null : b.language;
        selectionFlags = b.selectionFlags;
        roleFlags = b.roleFlags;
        averageBitrate = b.averageBitrate;
        peakBitrate = b.peakBitrate;
        bitrate = peakBitrate != NO_VALUE ? peakBitrate : averageBitrate;
        codecs = b.codecs;
        metadata = b.metadata;
        containerMimeType = b.containerMimeType;
        sampleMimeType = b.sampleMimeType;
        maxInputSize = b.maxInputSize;
        // An unset list becomes a new mutable ArrayList here, where Media3 uses an empty immutable
        // list.
        initializationData = b.initializationData == null ? new ArrayList<>() : b.initializationData;
        drmInitData = b.drmInitData;
        subsampleOffsetUs = b.subsampleOffsetUs;
        width = b.width;
        height = b.height;
        frameRate = b.frameRate;
        rotationDegrees = b.rotationDegrees == NO_VALUE ? 0 : b.rotationDegrees;
        pixelWidthHeightRatio = b.pixelWidthHeightRatio == NO_VALUE ? 1f : b.pixelWidthHeightRatio;
        projectionData = b.projectionData;
        stereoMode = b.stereoMode;
        colorInfo = b.colorInfo;
        channelCount = b.channelCount;
        sampleRate = b.sampleRate;
        pcmEncoding = b.pcmEncoding;
        encoderDelay = b.encoderDelay == NO_VALUE ? 0 : b.encoderDelay;
        encoderPadding = b.encoderPadding == NO_VALUE ? 0 : b.encoderPadding;
        accessibilityChannel = b.accessibilityChannel;
        // A format with DRM data but no crypto type has a crypto type that no session supports.
        cryptoType = b.cryptoType == C.CRYPTO_TYPE_NONE && drmInitData != null ? C.CRYPTO_TYPE_UNSUPPORTED : b.cryptoType;
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    public Format copyWithCryptoType(int cryptoType) {
        return buildUpon().setCryptoType(cryptoType).build();
    }

    public boolean initializationDataEquals(Format other) {
        if (initializationData.size() != other.initializationData.size()) return false;
        for (int i = 0; i < initializationData.size(); i++) {
            if (!java.util.Arrays.equals(initializationData.get(i), other.initializationData.get(i))) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + label + ", " + containerMimeType + ", " + sampleMimeType + ", " + codecs + ", "
                + bitrate + ", " + language + ", [" + width + ", " + height + ", " + frameRate + ", " + colorInfo + "], ["
                + channelCount + ", " + sampleRate + "])";
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Format f = (Format) o;
        return selectionFlags == f.selectionFlags && roleFlags == f.roleFlags && averageBitrate == f.averageBitrate
                && peakBitrate == f.peakBitrate && maxInputSize == f.maxInputSize && subsampleOffsetUs == f.subsampleOffsetUs
                && width == f.width && height == f.height && rotationDegrees == f.rotationDegrees
                && stereoMode == f.stereoMode && channelCount == f.channelCount && sampleRate == f.sampleRate
                && pcmEncoding == f.pcmEncoding && encoderDelay == f.encoderDelay && encoderPadding == f.encoderPadding
                && accessibilityChannel == f.accessibilityChannel && cryptoType == f.cryptoType
                && Float.compare(frameRate, f.frameRate) == 0 && Float.compare(pixelWidthHeightRatio, f.pixelWidthHeightRatio) == 0
                && Objects.equals(id, f.id) && Objects.equals(label, f.label)
                && Objects.equals(codecs, f.codecs) && Objects.equals(containerMimeType, f.containerMimeType)
                && Objects.equals(sampleMimeType, f.sampleMimeType) && Objects.equals(language, f.language)
                && java.util.Arrays.equals(projectionData, f.projectionData) && Objects.equals(metadata, f.metadata)
                && Objects.equals(colorInfo, f.colorInfo) && Objects.equals(drmInitData, f.drmInitData)
                && initializationDataEquals(f);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, label, language, selectionFlags, roleFlags, averageBitrate, peakBitrate, codecs, metadata,
                containerMimeType, sampleMimeType, maxInputSize, subsampleOffsetUs, width, height, frameRate,
                rotationDegrees, pixelWidthHeightRatio, stereoMode, channelCount, sampleRate, pcmEncoding, encoderDelay,
                encoderPadding, accessibilityChannel, cryptoType);
    }
}
