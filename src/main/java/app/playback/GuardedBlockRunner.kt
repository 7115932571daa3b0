package app.playback

import app.android.errors.ThrowableDescriber
import kotlinx.coroutines.CoroutineScope

/** Runs [body] against [engine]; a failure is passed to an [ThrowableDescriber] instead of propagating. */
internal class GuardedBlockRunner(
    private val body: suspend (PlayerEngine) -> Unit,
    private val engine: PlayerEngine,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // runCatching catches every Throwable, including cancellation, and passes it to the sink
        // instead of rethrowing.
        runCatching { body(engine) }.onFailure {
            ThrowableDescriber(21).describe(it, null)
        }
    }
}
