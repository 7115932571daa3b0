package app.playback

/** Constants shared by the engines. */
object PlaybackConstants {
    /**
     * The error kinds after which RetryingPlaybackSession may switch once to its fallback engine:
     * the Media3 engine found no usable decoder for the content.
     */
    @JvmField
    val KeyRequestClass: Set<ErrorKind> =
        setOf(ErrorKind.DECODER_UNAVAILABLE, ErrorKind.DECODER_UNSUPPORTED)
}
