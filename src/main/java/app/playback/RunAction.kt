/*
 * Runs one queued task for DrainQueue, discarding its result.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope

class RunAction(
    private val action: suspend () -> Any?,
) {
    suspend operator fun invoke(source: CoroutineScope) {
        action.invoke()
    }
}
