package app.playback;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import kotlin.jvm.functions.Function1;

/**
 * Decides how the FFmpeg player can decode a video stream: HARDWARE when the device has a
 * hardware decoder for its codec, else SOFTWARE when the software decoder admits the stream, else
 * UNSUPPORTED.
 */
public final class DecoderSelector {
    /** Nothing to set up; kept for callers that load it before constructing. */
    public static final Object Companion = null;

    /** Whether the software decoder takes a stream (StreamInfo -> Boolean). */
    public final Function1 admission;
    /** The player's session check, kept with the selector. */
    public final Function1 sessionCheck;

    public DecoderSelector(Function1 admission, Function1 sessionCheck) {
        this.admission = admission;
        this.sessionCheck = sessionCheck;
    }

    public final CodecSupport select(StreamInfo track) {
        // Only H264 and HEVC have a MIME type; other codecs skip the hardware check and go
        // straight to admission.
        String mime = mimeType(track.codec);
        if (mime != null && hasHardwareDecoder(mime)) {
            return CodecSupport.HARDWARE;
        }
        // Boolean.TRUE.equals makes a null or non-Boolean result count as not admitted.
        if (Boolean.TRUE.equals(admission.invoke(track))) {
            return CodecSupport.SOFTWARE;
        }
        return CodecSupport.UNSUPPORTED;
    }

    public static String mimeType(StreamCodec codec) {
        if (codec == StreamCodec.H264) {
            return "video/avc";
        }
        if (codec == StreamCodec.HEVC) {
            return "video/hevc";
        }
        return null;
    }

    /** A decoder for mime that is hardware accelerated (known from API 29; older ones count none). */
    public static boolean hasHardwareDecoder(String mime) {
        // isHardwareAccelerated exists only from API 29; below it every stream goes to software
        // admission.
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }
        // REGULAR_CODECS lists codecs for normal playback; the list is built anew on each call.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() || !info.isHardwareAccelerated()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // MIME types compare case-insensitively.
                if (type.equalsIgnoreCase(mime)) {
                    return true;
                }
            }
        }
        return false;
    }
}
