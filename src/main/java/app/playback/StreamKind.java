package app.playback;

/** Kind of a native stream (StreamInfo.kind). */
public enum StreamKind {
    /**
     * Declaration order sets the ordinals: VIDEO is 0, AUDIO is 1.
     */
    VIDEO,
    AUDIO
}
