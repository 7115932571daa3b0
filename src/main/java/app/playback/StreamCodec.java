package app.playback;

/**
 * Codec of a native stream (StreamInfo.codec): the video codecs the decoders know, the
 * audio codecs FfmpegPlayer plays.
 */
public enum StreamCodec {
    /**
     * Declaration order sets the ordinals, so reordering changes each constant's ordinal.
     */
    H264,
    HEVC,
    AAC,
    MP3,
    AC3,
    EAC3,
    DTS,
    FLAC,
    OPUS,
    VORBIS
}
