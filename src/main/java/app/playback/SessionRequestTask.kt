/*
 * Starts a license request on a session under its dispose lock and hands back the session's new
 * readiness deferred, for the caller to await after the lock is released.
 */
package app.playback

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch

class SessionRequestTask(
    private val owner: LicenseSession
) {
    suspend fun run(): Any? {
        val result = owner.disposeLock
        result.lock()
        try {
            if (owner.state !in listOf(LicenseState.IDLE, LicenseState.SUSPENDED)) {
                throw PlayerException(ErrorKind.SESSION_STALE, null)
            }

            // Bumping the generation makes KeyStatusTask drop key-status events that belong to
            // earlier requests.
            owner.generation += 1
            val currentGeneration = owner.generation
            owner.ready = CompletableDeferred()
            owner.setState(LicenseState.REQUESTING)

            try {
                owner.resolver = owner.services.resolver
                owner.keySession.attach(KeyStatusHandler { status ->
                    owner.scope.launch { KeyStatusTask(owner, currentGeneration, status).run() }
                })
                owner.requestLicense(true)
            } catch (e: Exception) {
                // Setup failures go to fail instead of propagating, so the caller still receives
                // the deferred.
                owner.fail(LicenseSession.errorCodeOf(e))
            }

            return owner.ready
        } finally {
            result.unlock(null)
        }
    }
}
