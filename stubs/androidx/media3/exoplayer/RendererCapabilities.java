// Stand-in for Media3's androidx.media3.exoplayer.RendererCapabilities.
package androidx.media3.exoplayer;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;

/**
 * Listener here declares no callback, unlike Media3's, which declares
 * onRendererCapabilitiesChanged for a renderer whose capabilities change.
 */
public interface RendererCapabilities {
    int FORMAT_SUPPORT_MASK = 0b111;
    int ADAPTIVE_SUPPORT_MASK = 0b11 << 3;
    int ADAPTIVE_SEAMLESS = 0b10 << 3;
    int ADAPTIVE_NOT_SEAMLESS = 0b01 << 3;
    int ADAPTIVE_NOT_SUPPORTED = 0;
    int TUNNELING_NOT_SUPPORTED = 0;
    int HARDWARE_ACCELERATION_SUPPORTED = 0b1 << 6;
    int HARDWARE_ACCELERATION_NOT_SUPPORTED = 0;
    int DECODER_SUPPORT_PRIMARY = 0b01 << 7;
    int AUDIO_OFFLOAD_NOT_SUPPORTED = 0;

    /** Told when a renderer's capabilities change. */
    interface Listener {
    }

    static int create(int formatSupport) {
        return create(formatSupport, ADAPTIVE_NOT_SUPPORTED, TUNNELING_NOT_SUPPORTED);
    }

    static int create(int formatSupport, int adaptiveSupport, int tunnelingSupport) {
        return create(formatSupport, adaptiveSupport, tunnelingSupport, HARDWARE_ACCELERATION_NOT_SUPPORTED,
                DECODER_SUPPORT_PRIMARY, AUDIO_OFFLOAD_NOT_SUPPORTED);
    }

    static int create(int formatSupport, int adaptiveSupport, int tunnelingSupport, int audioOffloadSupport) {
        return create(formatSupport, adaptiveSupport, tunnelingSupport, HARDWARE_ACCELERATION_NOT_SUPPORTED,
                DECODER_SUPPORT_PRIMARY, audioOffloadSupport);
    }

    static int create(int formatSupport, int adaptiveSupport, int tunnelingSupport, int hardwareAccelerationSupport,
                      int decoderSupport) {
        return create(formatSupport, adaptiveSupport, tunnelingSupport, hardwareAccelerationSupport, decoderSupport,
                AUDIO_OFFLOAD_NOT_SUPPORTED);
    }

    static int create(int formatSupport, int adaptiveSupport, int tunnelingSupport, int hardwareAccelerationSupport,
                      int decoderSupport, int audioOffloadSupport) {
        return formatSupport | adaptiveSupport | tunnelingSupport | hardwareAccelerationSupport | decoderSupport
                | audioOffloadSupport;
    }

    static int getFormatSupport(int supportFlags) { return supportFlags & FORMAT_SUPPORT_MASK; }
    static int getAdaptiveSupport(int supportFlags) { return supportFlags & ADAPTIVE_SUPPORT_MASK; }

    String getName();

    int getTrackType();

    int supportsFormat(Format format) throws ExoPlaybackException;

    int supportsMixedMimeTypeAdaptation() throws ExoPlaybackException;

    default void setListener(@Nullable Listener listener) {}
}
