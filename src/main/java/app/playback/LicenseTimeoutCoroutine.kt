/*
 * Fails a license request with DRM_LICENSE_TIMEOUT if it is still the current one after
 * owner.durationMs. The check under disposeLock compares only generation and request id, and
 * cancelling the job during the delay skips the failure.
 */
package app.playback

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

internal class LicenseTimeoutCoroutine(
    private val owner: LicenseSession,
    private val generation: Long,
    private val requestId: Long,
    // The completion slot of the launch block's constructor; launch passes null.
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        delay(owner.durationMs)
        owner.disposeLock.withLock {
            if (generation == owner.generation &&
                requestId == owner.requestId
            ) {
                owner.fail(ErrorKind.DRM_LICENSE_TIMEOUT)
            }
        }
    }
}
