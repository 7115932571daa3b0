/*
 * Zeroes a request's data under disposeLock and clears owner.license only if it still refers to
 * this request, so any newer request is kept.
 */
package app.playback

import kotlinx.coroutines.sync.withLock
import kotlin.collections.fill

internal class SessionReleaseCoroutine(
    private val owner: LicenseSession,
    private val license: DrmKeyRequest
) {
    suspend fun run() = owner.disposeLock.withLock {
        license.data.fill(0)
        if (owner.license === license) {
            owner.license = null
        }
    }
}
