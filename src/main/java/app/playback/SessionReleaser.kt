/*
 * Waits for a session's job to end, then removes that session from the pool's pending-participant
 * state and from its participant-to-job map.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class SessionReleaser(
    private val pool: CallManager,
    private val session: PlayerLease,
    private val body: Job,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Cleanup runs whether or not the job failed.
        runCatching { body.join() }
        pool.clearPendingParticipant(session)
        pool.jobByParticipant.remove(session)
    }

}
