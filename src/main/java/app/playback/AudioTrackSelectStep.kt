package app.playback

import app.android.protocol.TrackCommand

/**
 * Has the engine select the requested audio track (PlayerEngine.selectAudioTrack).
 */
internal class AudioTrackSelectStep(private val request: TrackCommand) : suspend (PlayerEngine) -> Unit {

    override suspend fun invoke(engine: PlayerEngine) {
        // Only the track id is passed on to the engine.
        engine.selectAudioTrack(request.trackId)
    }

}
