package app.playback

import kotlin.coroutines.Continuation

/**
 * Leased steps run on the entry's engine by PlayerController.loadWithLease; the kind
 * picks the body. Kind 2 is the leased pause (PlayOrPauseStep): the engine's runLoop, which is its
 * pause (see FfmpegPlayer's PlayerEngine mapping).
 */
class PlayerStep(
    private val kind: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (PlayerEngine) -> Unit {
    override suspend fun invoke(engine: PlayerEngine) {
        when (kind) {
            2 -> engine.runLoop()
            else -> throw IllegalStateException("kind $kind")
        }
    }
}
