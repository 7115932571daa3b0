package app.playback

import app.android.protocol.AndroidDrmExchangeId

class ChannelCollector(
    private val owner: PlayerDrmHostApi,
    private val request: AndroidDrmExchangeId
) {
    suspend operator fun invoke() {
        // Runs the provision loader for this exchange id and suspends until it returns.
        owner.provisionLoader.invoke(request)
    }
}
