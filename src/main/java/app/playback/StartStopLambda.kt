package app.playback

private class StartStopLambda(
    private val owner: PlaybackSession3,
    private val mode: Int,
) : suspend () -> Any? {
    // Mode 0 starts and returns the result; any other mode stops.
    override suspend fun invoke(): Any? {
        // Stopping always yields Unit, whatever the handler call returns.
        return when (mode) {
            0 -> owner.onHandlerThread { owner.start() }
            else -> {
                owner.onHandlerThread { owner.stop() }
                Unit
            }
        }
    }
}
