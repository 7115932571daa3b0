/*
 * Reports a license request's failure under disposeLock, but only if its generation and request id
 * are still current. Cancellation maps to LOAD_CANCELLED, and any other exception goes through
 * LicenseSession.errorCodeOf.
 */
package app.playback

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.withLock

internal class SessionErrorCoroutine(
    private val owner: LicenseSession,
    private val requestGeneration: Long,
    private val requestSequence: Long,
    private val cause: Exception
) {
    suspend fun run() = owner.disposeLock.withLock {
        if (requestGeneration != owner.generation || requestSequence != owner.requestId) {
            return@withLock
        }
        owner.fail(
            if (cause is CancellationException) {
                ErrorKind.LOAD_CANCELLED
            } else {
                LicenseSession.errorCodeOf(cause)
            }
        )
    }
}
