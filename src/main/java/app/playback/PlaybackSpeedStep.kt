/*
 * Sets an engine's playback speed to the controller's effective rate.
 */
package app.playback

internal class PlaybackSpeedStep(private val owner: PlayerController) : suspend (PlayerEngine) -> Unit {
    override suspend fun invoke(engine: PlayerEngine) {
        engine.setPlaybackSpeed(owner.effectiveRate())
    }
}
