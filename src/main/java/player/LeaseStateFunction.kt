package player

import app.playback.PlayerLease

/**
 * Capture-less functions over a player's lease, given to PlayerController.loadWithLease;
 * the kind picks the body. Kinds 19, 21, 22 and 24 pick the lease's sequence counter of one
 * command kind (pause, video constraints, video track, audio track); kinds 20 and 23 record what a
 * command wanted while the lease is lost. The type argument is the function's result, fixed by the
 * parameter it is passed to.
 */
class LeaseStateFunction<R>(private val kind: Int) : (PlayerLease) -> R {
    /**
     * The cast to R is unchecked: a caller expecting another type fails only where the result is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(state: PlayerLease): R = when (kind) {
        19 -> state.playCounter
        // A pause issued while the lease is lost is remembered as the play intent.
        20 -> {
            state.playWhenReady = false
            // Unit is the result of the recording kinds, so R is Unit for them.
            Unit
        }
        21 -> state.constraintsCounter
        22 -> state.videoTrackCounter
        // Video track selection is strict, so it fails rather than waiting for the lease.
        23 -> Unit
        24 -> state.audioTrackCounter
        else -> throw IllegalStateException("kind $kind")
    } as R
}
