package app.playback

import app.support.ErrorSink
import kotlinx.coroutines.CoroutineScope

/** Runs [body] against [handle]; a failure is passed to an [ErrorSink] instead of propagating. */
internal class GuardedBlockRunner(
    private val body: suspend (PlayerEngine) -> Unit,
    private val handle: PlayerEngine,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // runCatching catches every Throwable, including cancellation, and passes it to the sink
        // instead of rethrowing.
        runCatching { body(handle) }.onFailure {
            ErrorSink(21).report(it, null)
        }
    }
}
