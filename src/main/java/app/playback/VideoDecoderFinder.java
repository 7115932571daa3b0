package app.playback;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

/** Finds the hardware video decoder SurfaceAttachTask builds for a native stream. */
public final class VideoDecoderFinder {
    private VideoDecoderFinder() {
    }

    /**
     * The name of the first hardware-accelerated decoder of the stream's codec, or null when there
     * is none (or the platform cannot tell, before API 29).
     */
    public static String findVideoDecoder(StreamInfo stream) {
        String mime = DecoderSelector.mimeType(stream.codec);
        // isHardwareAccelerated exists only from API 29, so older devices always get null.
        if (mime == null || Build.VERSION.SDK_INT < 29) {
            return null;
        }
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            // Encoders and software decoders are skipped; the first match in list order wins.
            if (info.isEncoder() || !info.isHardwareAccelerated()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // Reported types may differ in case from the mime, so the comparison ignores case.
                if (type.equalsIgnoreCase(mime)) {
                    return info.getName();
                }
            }
        }
        return null;
    }
}
