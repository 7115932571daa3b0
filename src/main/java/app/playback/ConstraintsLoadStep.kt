package app.playback

import app.android.protocol.VideoConstraintsCommand
import kotlin.coroutines.Continuation

/** The leased step of setVideoConstraints: the engine applies the command's video constraints. */
class ConstraintsLoadStep(
    private val command: VideoConstraintsCommand,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (PlayerEngine) -> Unit {
    /**
     * The completion argument is ignored; the step only hands the command's constraints to the
     * engine's quality selection.
     */
    override suspend fun invoke(engine: PlayerEngine) {
        engine.selectQuality(command.constraints)
    }
}
