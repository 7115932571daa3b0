package app.playback

import app.android.protocol.AndroidSeekCommand
import kotlin.coroutines.Continuation

/** The leased step of a seek (NetworkBytesEvent kind 1): the engine seeks to the command's position. */
class SeekAction(
    private val command: AndroidSeekCommand,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (PlayerEngine) -> Unit {
    override suspend fun invoke(engine: PlayerEngine) {
        // The position goes to the engine in milliseconds, exactly as the command sent it; nothing
        // here clamps it to the media's duration.
        engine.seekToPosition(command.positionMs)
    }
}
