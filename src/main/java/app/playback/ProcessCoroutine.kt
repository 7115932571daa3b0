package app.playback

/** Handle one queued request, reporting any failure it raises to the processor's failure callback. */
internal suspend fun processRequest(
    processor: RetryingPlaybackSession,
    options: VideoSurface,
) {
    val result = runCatching { processor.switchToFallback(options) }
    val t = result.exceptionOrNull()
    if (t != null) {
        val onFailure = processor.listener
        if (onFailure != null) {
            val client = processor.identity
            // Failures without their own code are reported as a platform failure; with no callback
            // they are dropped.
            val code = (t as? AudioDecodeException)?.kind ?: RtmpErrorCode.PLATFORM_FAILURE
            onFailure(client, Failure(code, t))
        }
    }
}
