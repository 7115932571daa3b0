package app.playback

import kotlin.coroutines.Continuation

/**
 * Leased steps run on the entry's engine by PlayerController.loadWithLease; the kind
 * picks the body. Kind 2 is the leased pause (PlayOrPauseStep): the engine's pause.
 */
class PlayerStep(
    private val kind: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (PlayerEngine) -> Unit {
    override suspend fun invoke(engine: PlayerEngine) {
        // Kind 2 is the only body; any other kind throws IllegalStateException when the step runs,
        // not when it is built.
        when (kind) {
            2 -> engine.pause()
            else -> throw IllegalStateException("kind $kind")
        }
    }
}
