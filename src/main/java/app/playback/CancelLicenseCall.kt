/*
 * Passes the stored exchange id to the owner's cancelLicense callable when invoked.
 */
package app.playback

import app.android.protocol.AndroidDrmExchangeId

class CancelLicenseCall(
    private val owner: PlayerDrmHostApi,
    private val request: AndroidDrmExchangeId
) {
    suspend operator fun invoke() {
        owner.cancelLicense.invoke(request)
    }
}
