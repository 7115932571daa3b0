/*
 * Awaits engine disposal and returns any throwable, cancellation included, as a failed Result.
 */
package app.playback

internal class SafeRunCoroutine(private val engine: PlayerEngine) {
    suspend fun run(): Result<Unit> = runCatching {
        engine.dispose().join()
        Unit
    }
}
