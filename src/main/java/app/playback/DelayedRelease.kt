/*
 * Waits five seconds, then cancels the owner's scope; if the coroutine running run is cancelled
 * during the delay, that cancel never happens.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

class DelayedRelease(
    private val owner: PlayerDrmHostApi
) {
    suspend fun run(scope: CoroutineScope) {
        delay(5_000L)
        val drmScope = owner.scope
        drmScope.cancel()
    }
}
