package app.playback

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

internal class LicenseTimeoutCoroutine(
    private val owner: DrmSession3,
    private val generationIn: Long,
    private val sequenceIn: Long
) {
    suspend fun run() {
        delay(owner.durationMs)
        // The timeout fires only if no newer generation or request replaced this one during the
        // delay.
        owner.disposeLock.withLock {
            if (generationIn == owner.generation &&
                sequenceIn == owner.requestId
            ) {
                owner.fail(RtmpErrorCode.DRM_LICENSE_TIMEOUT)
            }
        }
    }
}
