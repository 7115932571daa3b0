package app.playback

import kotlinx.coroutines.sync.withLock
import kotlin.collections.fill

internal class SessionReleaseCoroutine(
    private val owner: LicenseSession,
    private val lease2: DrmKeyRequest
) {
    suspend fun run() = owner.disposeLock.withLock {
        lease2.data.fill(0)
        // The identity check keeps a newer license set meanwhile from being cleared.
        if (owner.license === lease2) {
            owner.license = null
        }
    }
}
