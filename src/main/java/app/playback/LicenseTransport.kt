package app.playback

/**
 * LicenseSession's license transport: sends one key request's challenge and suspends until the
 * license bytes come back. KeyRequestCoroutine checks and writes what it returns.
 */
interface LicenseTransport {
    /**
     * Called once per key request. Each renewal brings a new request with a new requestId.
     */
    suspend operator fun invoke(request: DrmKeyRequest): ByteArray
}
