package app.playback;

import android.os.Build;

import kotlin.collections.CollectionsKt;

/** Builds a [SoftwareDecodeKey] for a stream, else null. Only 8-bit 4:2:0 H.264 and HEVC streams
 * qualify, with stream type 2 limited to 576 lines, and only when a device identity is known. */
public final class DecoderConfigFactory {
    public final SoftwareDecodeIdentity deviceInfo;
    public final StateSlot pool;
    public final int maxInstances;
    /** The plugin's error logger, told why a stream was refused software decoding (SurfaceAttachTask). */
    public final errors.FailureReporter reporter = new errors.FailureReporter(14);

    public DecoderConfigFactory(SoftwareDecodeIdentity deviceInfo, kotlin.jvm.functions.Function1 options) {
        StateSlot pool = new StateSlot(22);
        this.deviceInfo = deviceInfo;
        this.pool = pool;
        this.maxInstances = 2;
    }

    public final SoftwareDecodeKey createDecoderConfig(StreamInfo stream) {
        int streamType = stream.colorSpace;
        StreamCodec codec = stream.codec;
        SoftwareDecodeIdentity identity = this.deviceInfo;
        // Rejects the stream unless every check holds, for example 8-bit 4:2:0 H.264 at type 2 and
        // 480 lines qualifies, 720 lines does not.
        if (identity != null
            && CollectionsKt.listOf(new StreamCodec[] {StreamCodec.H264, StreamCodec.HEVC}).contains(codec)
            && stream.bitDepth == 8
            && stream.chroma == 420
            && (streamType != 2 || stream.height <= 576)
            && stream.colorRange != 2
            && CollectionsKt.listOf(new Integer[] {2, 5, 6}).contains(streamType)
            && CollectionsKt.listOf(new Integer[] {1, 2, 6}).contains(stream.colorTransfer)) {
            String model = identity.model;
            // The platform build fingerprint is read but not placed into the key.
            String fingerprint = Build.FINGERPRINT;
            String decoderBuild = identity.decoderBuild;
            int ordinal = codec.ordinal();
            int width = stream.width;
            int bitDepth = stream.bitDepth;
            int chroma = stream.chroma;
            int profile = stream.profile;
            int height = stream.height;
            int fpsNumerator = stream.fpsNumerator;
            int fpsDenominator = stream.fpsDenominator;
            // Always 2, set in the constructor; options are not consulted.
            int threads = this.maxInstances;
            return new SoftwareDecodeKey(
                model, decoderBuild, ordinal, profile, bitDepth, chroma, width, height, fpsNumerator, fpsDenominator, threads);
        }
        return null;
    }

    /** Whether the stream may be decoded in software here: only when it gets a decoder key. */
    public final boolean isAdmitted(StreamInfo stream) {
        return createDecoderConfig(stream) != null;
    }

    /** Why the stream is refused software decoding here, or null when it is admitted. */
    public final Throwable rejection(StreamInfo stream) {
        return isAdmitted(stream) ? null : new PlayerException(ErrorKind.DECODER_UNAVAILABLE, null);
    }
}
