package player

import app.android.protocol.VideoConstraintsCommand
import app.playback.PlayerException
import app.playback.PlayerController
import app.playback.ErrorKind

/**
 * Functions of one captured value run by PlayerController.loadWithLease before a leased command
 * (its beforeRun, called once before and once under the command lock); the kind picks the body.
 * Kind 11 (PlayOrPauseStep's leased pause) drops the session's play intent, as pause() does;
 * kind 12 (setVideoConstraints) checks the command's limits.
 */
class SessionAction(private val kind: Int, private val target: Any?) : () -> Unit {
    /**
     * Runs once before and once under the command lock, so each body must give the same outcome
     * when repeated.
     */
    override fun invoke() {
        when (kind) {
            11 -> {
                val core = target as PlayerController
                core.playRequested = false
                // Bumping the intent version cancels any startEngine still in flight.
                core.playIntentVersion += 1
            }
            12 -> {
                val constraints = (target as VideoConstraintsCommand).constraints
                // A null limit means no limit; a given one must be positive.
                for (limit in listOf(constraints.maxWidth, constraints.maxHeight, constraints.maxBitrate)) {
                    // Zero is rejected with negatives; the first bad limit throws, checked as
                    // width, height, bitrate.
                    if (limit != null && limit <= 0L) {
                        throw PlayerException(ErrorKind.INVALID_ARGUMENT, null)
                    }
                }
            }
            else -> throw IllegalStateException("kind $kind")
        }
    }
}
