/*
 * Tears down a controller under its command lock: it waits for any background release, releases
 * every engine concurrently, then clears all pending and current session state.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class SessionTeardownTask(
    private val session: PlayerController,
    private val identity: BackgroundRelease?
) {
    suspend fun run(scope: CoroutineScope) {
        val handle = session.commandLock
        handle.lock()
        try {
            // Wait for a pending background release; its failure does not stop the teardown.
            val identity = identity // a local, so the lambda below sees it checked
            if (identity != null) {
                runCatching { identity.job.join() }
            }
            // toList iterates over a copy of the engines; each release failure is captured rather
            // than thrown, so every engine gets released and the state is still cleared.
            val errors = session.engines.toList().map { player ->
                scope.async { runCatching { player.release() }.exceptionOrNull() }
            }.awaitAll()

            session.cancelPendingCommands()
            session.engines.clear()
            session.pendingBackendChange = null
            session.pendingEntry = null
            session.currentEntry = null
            session.callbacks.reset()

            // Only the first release error is rethrown, after cleanup; the catch below unlocks
            // before rethrowing.
            val firstError = errors.find { it != null }
            if (firstError != null) {
                throw firstError
            }
        } catch (e: Throwable) {
            handle.unlock(null)
            throw e
        }
        handle.unlock(null)
    }
}
