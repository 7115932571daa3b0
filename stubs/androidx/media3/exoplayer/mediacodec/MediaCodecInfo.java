// Stand-in for Media3's androidx.media3.exoplayer.mediacodec.MediaCodecInfo.
package androidx.media3.exoplayer.mediacodec;

import android.media.MediaCodecInfo.CodecCapabilities;
import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;

public final class MediaCodecInfo {
    public final String name;
    public final String mimeType;
    public final String codecMimeType;
    @Nullable public final CodecCapabilities capabilities;
    public final boolean adaptive;
    public final boolean tunneling;
    public final boolean secure;
    public final boolean hardwareAccelerated;
    public final boolean softwareOnly;
    public final boolean vendor;

    public static MediaCodecInfo newInstance(String name, String mimeType, String codecMimeType,
                                             @Nullable CodecCapabilities capabilities, boolean hardwareAccelerated,
                                             boolean softwareOnly, boolean vendor, boolean forceDisableAdaptive,
                                             boolean forceSecure) {
        boolean adaptive = !forceDisableAdaptive && capabilities != null
                && capabilities.isFeatureSupported(CodecCapabilities.FEATURE_AdaptivePlayback);
        boolean tunneling = capabilities != null && capabilities.isFeatureSupported(CodecCapabilities.FEATURE_TunneledPlayback);
        boolean secure = forceSecure || (capabilities != null && capabilities.isFeatureSupported(CodecCapabilities.FEATURE_SecurePlayback));
        return new MediaCodecInfo(name, mimeType, codecMimeType, capabilities, hardwareAccelerated, softwareOnly, vendor,
                adaptive, tunneling, secure);
    }

    private MediaCodecInfo(String name, String mimeType, String codecMimeType, @Nullable CodecCapabilities capabilities,
                           boolean hardwareAccelerated, boolean softwareOnly, boolean vendor, boolean adaptive,
                           boolean tunneling, boolean secure) {
        this.name = name;
        this.mimeType = mimeType;
        this.codecMimeType = codecMimeType;
        this.capabilities = capabilities;
        this.hardwareAccelerated = hardwareAccelerated;
        this.softwareOnly = softwareOnly;
        this.vendor = vendor;
        this.adaptive = adaptive;
        this.tunneling = tunneling;
        this.secure = secure;
    }

    /** Whether the codec handles the format's MIME type (profile and size checks are not modelled). */
    public boolean isFormatSupported(Format format) {
        String mime = format.sampleMimeType;
        return mime != null && (mime.equals(mimeType) || mime.equals(MediaCodecUtil.getAlternativeCodecMimeType(format)))
                || (mime != null && MimeTypes.getTrackType(mime) == MimeTypes.getTrackType(mimeType) && mime.equals(codecMimeType));
    }

    public boolean isSeamlessAdaptationSupported(Format format) {
        // The format is not read and every non-video type gives false here; Media3 also reports
        // seamless adaptation for xHE-AAC audio.
        return adaptive && MimeTypes.isVideo(mimeType);
    }

    @Override
    public String toString() {
        return name;
    }
}
