package app.playback

/**
 * DrmSession3's license transport: sends one key request's challenge and suspends until the
 * license bytes come back. KeyRequestCoroutine checks and writes what it returns.
 */
interface EventDispatcher {
    suspend operator fun invoke(request: DrmKeyRequest): ByteArray
}
