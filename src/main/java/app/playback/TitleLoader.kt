package app.playback

import kotlinx.coroutines.withContext

/** Runs one source request on the source's dispatcher. */
class TitleLoader(
    private val source: PlayerDrmHostApi,
    private val request: SessionIdentity,
) : LicenseTransport {
    override suspend operator fun invoke(intent: DrmKeyRequest): ByteArray {
        val name = request.loadRequestId
        // The license request runs on the source's own dispatcher, not the caller's.
        return withContext(source.dispatcher) {
            source.acquireLicense(intent, name)
        }
    }
}
