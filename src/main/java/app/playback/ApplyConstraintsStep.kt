/*
 * Passes a video-constraints command's constraints on to an engine's quality selection, as one
 * engine step.
 */
package app.playback

import app.android.protocol.VideoConstraintsCommand

private class ApplyConstraintsStep(
    private val command: VideoConstraintsCommand,
) : suspend (PlayerEngine) -> Unit {
    override suspend fun invoke(engine: PlayerEngine) {
        engine.selectQuality(command.constraints)
    }
}
