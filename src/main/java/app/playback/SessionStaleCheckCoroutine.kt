/*
 * Loads an engine if needed, then confirms the controller still holds this lease and generation
 * before running onLoaded, throwing SESSION_STALE otherwise.
 */
package app.playback

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class SessionStaleCheckCoroutine(
    private val force: Boolean,
    private val request: PlayerLease,
    private val fetchAction: suspend (PlayerEngine) -> Unit,
    private val config: PreparedSession,
    private val controller: PlayerController,
    private val sessionId: String,
    private val expectedVersion: Long,
    private val counter: CommandCounter,
    private val targetVersion: Long,
    private val onLoaded: (PlayerLease) -> Unit
) {
    suspend fun run() {
        if (force || (!controller.prepared && controller.loadJob == null)) {
            fetchAction(config.engine)
        }
        currentCoroutineContext().ensureActive()
        controller.requireEntry(sessionId)
        if (controller.lease !== request || controller.generation != expectedVersion) {
            throw PlayerException(ErrorKind.SESSION_STALE, null)
        }
        // onLoaded runs only when the target is not below the last applied one. With applied at 3,
        // a target of 5 runs and sets applied to 5, and a later target of 4 is skipped.
        if (counter.applied <= targetVersion) {
            onLoaded(request)
            counter.applied = targetVersion
        }
    }
}
