package app.playback

import kotlinx.coroutines.withContext

/** The license transport of a protected load: fetches each license through the player's DRM session, on its dispatcher. */
class PlayerLicenseTransport(
    private val drmSession: PlayerDrmHostApi,
    private val identity: SessionIdentity,
) : LicenseTransport {
    override suspend operator fun invoke(request: DrmKeyRequest): ByteArray {
        // The load request id is read before the dispatcher switch, so the license is tied to the
        // load current at the call.
        val loadRequestId = identity.loadRequestId
        // The license request runs on the DRM session's own dispatcher, not the caller's.
        return withContext(drmSession.dispatcher) {
            drmSession.acquireLicense(request, loadRequestId)
        }
    }
}
