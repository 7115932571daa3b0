// Stand-in for Media3's androidx.media3.exoplayer.mediacodec.MediaCodecUtil: decoders from android.media.MediaCodecList.
package androidx.media3.exoplayer.mediacodec;

import android.media.MediaCodecList;
import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaCodecUtil {
    private MediaCodecUtil() {}

    /** A failure to query the platform's decoders. */
    public static class DecoderQueryException extends Exception {
        private DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }

    /**
     * Unlike Media3, this stub keeps no cache of results, applies no device-specific decoder
     * workarounds and does no sorting, so each call queries MediaCodecList again.
     */
    public static synchronized List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean secure, boolean tunneling)
            throws DecoderQueryException {
        List<MediaCodecInfo> infos = new ArrayList<>();
        try {
            for (android.media.MediaCodecInfo codec : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (codec.isEncoder()) continue;
                for (String type : codec.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(mimeType)) continue;
                    android.media.MediaCodecInfo.CodecCapabilities capabilities = codec.getCapabilitiesForType(type);
                    MediaCodecInfo info = MediaCodecInfo.newInstance(codec.getName(), mimeType, type, capabilities,
                            codec.isHardwareAccelerated(), codec.isSoftwareOnly(), codec.isVendor(), false, false);
                    if (tunneling && !info.tunneling) continue;
                    if (secure && !info.secure) continue;
                    infos.add(info);
                }
            }
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
        return Collections.unmodifiableList(infos);
    }

    /** For Dolby Vision, the base-layer codec type (HEVC or AVC) a fallback decoder can use; else null. */
    @Nullable
    public static String getAlternativeCodecMimeType(Format format) {
        if (MimeTypes.AUDIO_E_AC3_JOC.equals(format.sampleMimeType)) return MimeTypes.AUDIO_E_AC3;
        if (MimeTypes.VIDEO_DOLBY_VISION.equals(format.sampleMimeType) && format.codecs != null) {
            String codecs = format.codecs;
            if (codecs.startsWith("dvhe") || codecs.startsWith("dvh1")) return MimeTypes.VIDEO_H265;
            if (codecs.startsWith("dvav") || codecs.startsWith("dva1")) return MimeTypes.VIDEO_H264;
        }
        return null;
    }

    /** Decoders for the format's MIME type, then those for its alternative type. */
    public static List<MediaCodecInfo> getDecoderInfosSoftMatch(MediaCodecSelector mediaCodecSelector, Format format,
                                                                boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws DecoderQueryException {
        if (format.sampleMimeType == null) return Collections.emptyList();
        List<MediaCodecInfo> infos = new ArrayList<>(
                mediaCodecSelector.getDecoderInfos(format.sampleMimeType, requiresSecureDecoder, requiresTunnelingDecoder));
        String alternative = getAlternativeCodecMimeType(format);
        if (alternative != null) {
            infos.addAll(mediaCodecSelector.getDecoderInfos(alternative, requiresSecureDecoder, requiresTunnelingDecoder));
        }
        return infos;
    }
}
