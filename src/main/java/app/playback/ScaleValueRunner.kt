package app.playback

import app.android.protocol.AndroidSpeedCommand

internal class ScaleValueRunner(private val request: AndroidSpeedCommand) : suspend (PlayerEngine) -> Unit {

    /**
     * Passes the requested speed to the engine through setPlaybackSpeed.
     */
    override suspend fun invoke(p1: PlayerEngine) {
        p1.setPlaybackSpeed(request.speed)
    }

}
