package app.playback

internal class SafeRunCoroutine(private val provider: PlayerEngine) {
    /**
     * runCatching also captures CancellationException, so cancellation comes back as a failure
     * Result.
     */
    suspend fun run(): Result<Unit> = runCatching {
        provider.getStatus().join()
        Unit
    }
}
