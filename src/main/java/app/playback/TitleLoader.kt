package app.playback

import app.android.protocol.AndroidDrmLicenseRequest
import kotlinx.coroutines.withContext

/** Runs one source request on the source's dispatcher. */
class TitleLoader(
    private val source: DrmSession2,
    private val request: SessionIdentity,
) {
    suspend operator fun invoke(intent: AndroidDrmLicenseRequest): Any {
        @Suppress("UNUSED_VARIABLE") val name = request.sessionId
        // The license request runs on the source's own dispatcher, not the caller's.
        return withContext(source.dispatcher) {
            source.licenseLoader(intent)
        }
    }
}
