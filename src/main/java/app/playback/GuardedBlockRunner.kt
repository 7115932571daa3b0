package app.playback

import app.android.errors.ThrowableDescriber
import kotlinx.coroutines.CoroutineScope

/** Runs [body] against [handle]; a failure is passed to an [ThrowableDescriber] instead of propagating. */
internal class GuardedBlockRunner(
    private val body: suspend (PlayerEngine) -> Unit,
    private val handle: PlayerEngine,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // runCatching catches every Throwable, including cancellation, and passes it to the sink
        // instead of rethrowing.
        runCatching { body(handle) }.onFailure {
            ThrowableDescriber(21).describe(it, null)
        }
    }
}
