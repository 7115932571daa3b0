package app.playback

import kotlinx.coroutines.sync.withLock
import z2.g_2

internal class SessionReleaseCoroutine(
    private val owner: DrmSession3,
    private val lease2: DrmKeyRequest
) {
    suspend fun run() = owner.disposeLock.withLock {
        g_2.x0(lease2.data)
        // The identity check keeps a newer license set meanwhile from being cleared.
        if (owner.license === lease2) {
            owner.license = null
        }
    }
}
