package app.playback

/**
 * What processRequest hands a queued request to: it processes the request with [options] and
 * reports a failure for [client] to [onFailure]. Nothing in the app implements one yet.
 */
internal interface RequestProcessor {
    val onFailure: ((SessionIdentity, Failure) -> Unit)?
    val client: SessionIdentity

    suspend fun process(options: VideoSurface)
}

/** Handle one queued request, reporting any failure it raises to the processor's failure callback. */
internal suspend fun processRequest(
    processor: RequestProcessor,
    options: VideoSurface,
) {
    // runCatching also catches CancellationException, so a cancelled process is reported like any
    // other failure.
    val result = runCatching { processor.process(options) }
    val error = result.exceptionOrNull()
    if (error != null) {
        val onFailure = processor.onFailure
        if (onFailure != null) {
            val client = processor.client
            // Failures without their own code are reported as a platform failure; with no callback
            // they are dropped.
            val code = (error as? PlayerException)?.kind ?: ErrorKind.PLATFORM_FAILURE
            // The original throwable is passed on together with the code.
            onFailure(client, Failure(code, error))
        }
    }
}
