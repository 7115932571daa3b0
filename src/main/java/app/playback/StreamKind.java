package app.playback;

/** Kind of a native stream (YlNativeStreamInfo.kind). */
public enum StreamKind {
    VIDEO,
    AUDIO
}
