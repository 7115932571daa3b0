package app.playback

import app.android.protocol.VideoTrackCommand

/**
 * Forwards the requested track id to the engine as a command.
 */
internal class NameDeleter(private val request: VideoTrackCommand) : suspend (PlayerEngine) -> Unit {

    override suspend fun invoke(p1: PlayerEngine) {
        p1.invokeCommand(request.trackId)
    }

}
