// Stand-in for Media3's androidx.media3.common.MimeTypes.
package androidx.media3.common;

import androidx.annotation.Nullable;

/**
 * Maps MIME strings and RFC 6381 codec strings to track types using a fixed prefix list. Media3's
 * version knows more codecs and also consults custom MIME types registered at run time, which this
 * stub never does.
 */
public final class MimeTypes {
    private MimeTypes() {}

    public static final String VIDEO_MP4 = "video/mp4";
    public static final String VIDEO_H264 = "video/avc";
    public static final String VIDEO_H265 = "video/hevc";
    public static final String VIDEO_VP8 = "video/x-vnd.on2.vp8";
    public static final String VIDEO_VP9 = "video/x-vnd.on2.vp9";
    public static final String VIDEO_AV1 = "video/av01";
    public static final String VIDEO_DOLBY_VISION = "video/dolby-vision";
    public static final String VIDEO_FLV = "video/x-flv";
    public static final String VIDEO_UNKNOWN = "video/x-unknown";
    public static final String AUDIO_AAC = "audio/mp4a-latm";
    public static final String AUDIO_MPEG = "audio/mpeg";
    public static final String AUDIO_RAW = "audio/raw";
    public static final String AUDIO_AC3 = "audio/ac3";
    public static final String AUDIO_E_AC3 = "audio/eac3";
    public static final String AUDIO_E_AC3_JOC = "audio/eac3-joc";
    public static final String AUDIO_AC4 = "audio/ac4";
    public static final String AUDIO_OPUS = "audio/opus";
    public static final String AUDIO_VORBIS = "audio/vorbis";
    public static final String AUDIO_FLAC = "audio/flac";
    public static final String AUDIO_DTS = "audio/vnd.dts";
    public static final String AUDIO_UNKNOWN = "audio/x-unknown";
    public static final String TEXT_VTT = "text/vtt";
    public static final String APPLICATION_MP4 = "application/mp4";
    public static final String APPLICATION_M3U8 = "application/x-mpegURL";
    public static final String APPLICATION_MPD = "application/dash+xml";
    public static final String APPLICATION_TTML = "application/ttml+xml";
    public static final String APPLICATION_SUBRIP = "application/x-subrip";
    public static final String APPLICATION_CEA608 = "application/cea-608";
    public static final String APPLICATION_CEA708 = "application/cea-708";
    public static final String APPLICATION_MP4VTT = "application/x-mp4-vtt";
    public static final String APPLICATION_ID3 = "application/id3";
    public static final String APPLICATION_EMSG = "application/x-emsg";
    public static final String APPLICATION_SCTE35 = "application/x-scte35";

    public static boolean isAudio(@Nullable String mimeType) { return "audio".equals(getTopLevelType(mimeType)); }
    public static boolean isVideo(@Nullable String mimeType) { return "video".equals(getTopLevelType(mimeType)); }
    public static boolean isImage(@Nullable String mimeType) { return "image".equals(getTopLevelType(mimeType)); }

    public static boolean isText(@Nullable String mimeType) {
        return "text".equals(getTopLevelType(mimeType)) || APPLICATION_TTML.equals(mimeType)
                || APPLICATION_SUBRIP.equals(mimeType) || APPLICATION_CEA608.equals(mimeType)
                || APPLICATION_CEA708.equals(mimeType) || APPLICATION_MP4VTT.equals(mimeType);
    }

    @Nullable
    public static String getTopLevelType(@Nullable String mimeType) {
        if (mimeType == null) return null;
        int slash = mimeType.indexOf('/');
        return slash == -1 ? null : mimeType.substring(0, slash);
    }

    /** The track type of a sample MIME type, or C.TRACK_TYPE_UNKNOWN. */
    public static int getTrackType(@Nullable String mimeType) {
        if (mimeType == null || mimeType.isEmpty()) return C.TRACK_TYPE_UNKNOWN;
        if (isAudio(mimeType)) return C.TRACK_TYPE_AUDIO;
        if (isVideo(mimeType)) return C.TRACK_TYPE_VIDEO;
        if (isText(mimeType)) return C.TRACK_TYPE_TEXT;
        if (isImage(mimeType)) return C.TRACK_TYPE_IMAGE;
        if (APPLICATION_ID3.equals(mimeType) || APPLICATION_EMSG.equals(mimeType) || APPLICATION_SCTE35.equals(mimeType)) {
            return C.TRACK_TYPE_METADATA;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }

    public static int getTrackTypeOfCodec(String codec) {
        return getTrackType(getMediaMimeType(codec));
    }

    /** Maps an RFC 6381 codec string to a sample MIME type, or null. */
    @Nullable
    public static String getMediaMimeType(@Nullable String codec) {
        if (codec == null) return null;
        String c = codec.trim().toLowerCase(java.util.Locale.ROOT);
        if (c.startsWith("avc1") || c.startsWith("avc3")) return VIDEO_H264;
        if (c.startsWith("hev1") || c.startsWith("hvc1")) return VIDEO_H265;
        if (c.startsWith("dvav") || c.startsWith("dva1") || c.startsWith("dvhe") || c.startsWith("dvh1")) return VIDEO_DOLBY_VISION;
        if (c.startsWith("av01")) return VIDEO_AV1;
        if (c.startsWith("vp9") || c.startsWith("vp09")) return VIDEO_VP9;
        if (c.startsWith("vp8") || c.startsWith("vp08")) return VIDEO_VP8;
        // Here only these two prefixes give MPEG audio and every other mp4a codec gives AAC.
        // Media3 parses the hex object type after "mp4a.", so, for example, mp4a.69 also gives
        // MPEG audio and mp4a.a5 gives AC-3.
        if (c.startsWith("mp4a")) return c.startsWith("mp4a.40.34") || c.startsWith("mp4a.6b") ? AUDIO_MPEG : AUDIO_AAC;
        if (c.startsWith("ac-3") || c.startsWith("dac3")) return AUDIO_AC3;
        if (c.startsWith("ec-3") || c.startsWith("dec3")) return AUDIO_E_AC3;
        if (c.startsWith("ec+3")) return AUDIO_E_AC3_JOC;
        if (c.startsWith("ac-4") || c.startsWith("dac4")) return AUDIO_AC4;
        if (c.startsWith("opus")) return AUDIO_OPUS;
        if (c.startsWith("vorbis")) return AUDIO_VORBIS;
        if (c.startsWith("flac")) return AUDIO_FLAC;
        if (c.startsWith("dtsc") || c.startsWith("dtse")) return AUDIO_DTS;
        if (c.startsWith("stpp")) return APPLICATION_TTML;
        if (c.startsWith("wvtt")) return TEXT_VTT;
        return null;
    }

    /** The sample MIME type of the first video codec in a codecs string, or null. */
    @Nullable
    public static String getVideoMediaMimeType(@Nullable String codecs) {
        return firstOfType(codecs, C.TRACK_TYPE_VIDEO);
    }

    @Nullable
    private static String firstOfType(@Nullable String codecs, int trackType) {
        if (codecs == null) return null;
        for (String codec : codecs.split(",")) {
            String mimeType = getMediaMimeType(codec);
            if (mimeType != null && getTrackType(mimeType) == trackType) return mimeType;
        }
        return null;
    }

    /** The first codec of a comma-separated list that has the given track type, or null. */
    @Nullable
    public static String getCodecsCorrespondingToMimeType(@Nullable String codecs, @Nullable String mimeType) {
        if (codecs == null || mimeType == null) return null;
        int type = getTrackType(mimeType);
        StringBuilder out = new StringBuilder();
        for (String codec : codecs.split(",")) {
            if (getTrackTypeOfCodec(codec) == type) {
                if (out.length() > 0) out.append(',');
                out.append(codec.trim());
            }
        }
        return out.length() > 0 ? out.toString() : null;
    }
}
