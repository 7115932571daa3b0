package app.playback

import app.android.protocol.AndroidSpeedCommand

internal class SpeedStep(private val request: AndroidSpeedCommand) : suspend (PlayerEngine) -> Unit {

    /**
     * Passes the requested speed to the engine through setPlaybackSpeed.
     */
    override suspend fun invoke(engine: PlayerEngine) {
        // No range check is made here; the speed reaches the engine exactly as the command sent
        // it.
        engine.setPlaybackSpeed(request.speed)
    }

}
