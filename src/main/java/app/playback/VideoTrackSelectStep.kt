package app.playback

import app.android.protocol.VideoTrackCommand

/**
 * Has the engine select the requested video track (PlayerEngine.selectVideoTrack).
 */
internal class VideoTrackSelectStep(private val request: VideoTrackCommand) : suspend (PlayerEngine) -> Unit {

    /**
     * Only the track id from the request reaches the engine.
     */
    override suspend fun invoke(engine: PlayerEngine) {
        engine.selectVideoTrack(request.trackId)
    }

}
