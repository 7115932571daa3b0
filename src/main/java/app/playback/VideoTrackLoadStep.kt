package app.playback

import app.android.protocol.VideoTrackCommand
import kotlin.coroutines.Continuation

/** The leased step of selectVideoTrack: the engine fixes playback to the command's video track. */
class VideoTrackLoadStep(
    private val command: VideoTrackCommand,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (PlayerEngine) -> Unit {
    /**
     * Suspends until the engine's selection returns; its exceptions reach the caller.
     */
    override suspend fun invoke(engine: PlayerEngine) {
        engine.selectVideoTrack(command.trackId)
    }
}
