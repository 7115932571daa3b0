package app.playback

/**
 * Applies a key status to a LicenseSession only while its generation still equals the one captured
 * when the task was made.
 */
class KeyStatusTask(
    private val target: LicenseSession,
    private val expectedGeneration: Long,
    private val action: KeyStatus
) {
    /**
     * Holds the request mutex so the generation check and handleResult see one consistent state,
     * and the lock is released even if handleResult throws.
     */
    suspend fun run() {
        val handle = target.disposeLock
        handle.lock()
        try {
            // Only apply the result if no newer request was started in the meantime.
            if (expectedGeneration == target.generation) {
                LicenseSession.onKeyStatus(target, action)
            }
        } finally {
            // A null owner matches the lock taken above without an owner.
            handle.unlock(null)
        }
    }
}
