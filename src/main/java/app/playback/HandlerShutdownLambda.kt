/*
 * Asks the engine's session to shut down its renderer. Only when that reports success does it quit
 * the loop thread safely, clear playback and complete resultHolder. A false result or any
 * exception leaves resultHolder incomplete.
 */
package app.playback

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

internal class HandlerShutdownLambda(
    private val owner: Media3Engine,
    private val resultHolder: CompletableDeferred<Unit>,
    // The coroutine's completion, which callers never supply: they pass null.
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val stopped = owner.executeOnSession { it.shutdownRenderer() }
            if (!stopped) {
                return
            }
            owner.loopJob.await().thread.quitSafely()
            owner.playback = null
            resultHolder.complete(Unit)
        } catch (ex: Throwable) {
            // Failures while shutting down are ignored.
        }
    }
}
