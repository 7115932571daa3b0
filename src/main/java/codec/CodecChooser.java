package codec;

import app.android.protocol.AndroidDecoderPolicy;
import app.android.protocol.AndroidDecoderType;
import app.playback.CodecList;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * The default decoder choice of a Media3 PlaybackSession under its decoder policy: every decoder
 * Media3 lists, except that HARDWARE_REQUIRED keeps only the decoders the registry types HARDWARE,
 * and HARDWARE_PREFERRED moves those to the front.
 */
public final class CodecChooser implements MediaCodecSelector {
    public final CodecList registry;
    public final AndroidDecoderPolicy policy;

    public CodecChooser(CodecList registry, AndroidDecoderPolicy policy) {
        this.registry = registry;
        this.policy = policy;
    }

    @Override
    public final List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
        // Media3's list, in its own order of preference, is the base for every policy.
        List<MediaCodecInfo> infos = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
        if (this.policy == AndroidDecoderPolicy.SYSTEM_DEFAULT) {
            return infos;
        }
        ArrayList<MediaCodecInfo> hardware = new ArrayList<>();
        ArrayList<MediaCodecInfo> others = new ArrayList<>();
        // Each group keeps Media3's order; a name the registry types as anything but HARDWARE goes
        // to others.
        for (MediaCodecInfo info : infos) {
            (this.registry.getDecoderType(info.name) == AndroidDecoderType.HARDWARE ? hardware : others).add(info);
        }
        // Any other policy keeps hardware only, and the list may then be empty for this mime type.
        if (this.policy == AndroidDecoderPolicy.HARDWARE_PREFERRED) {
            hardware.addAll(others);
        }
        return hardware;
    }
}
