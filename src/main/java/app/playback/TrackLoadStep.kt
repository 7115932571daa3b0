package app.playback

import app.android.protocol.TrackCommand
import kotlin.coroutines.Continuation

/** The leased step of selectAudioTrack: the engine switches to the command's audio track. */
class TrackLoadStep(
    private val command: TrackCommand,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (PlayerEngine) -> Unit {
    /**
     * The lease hands in the engine; the command supplies only the track id.
     */
    override suspend fun invoke(engine: PlayerEngine) {
        engine.selectAudioTrack(command.trackId)
    }
}
