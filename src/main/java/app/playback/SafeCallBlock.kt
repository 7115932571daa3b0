package app.playback

import kotlinx.coroutines.CoroutineScope

// Runs the block and hands its outcome, success or failure, to the callback.
suspend fun <T> CoroutineScope.safeCallBlock(
    onComplete: (Result<T>) -> Unit,
    block: suspend () -> T,
) {
    // runCatching also captures CancellationException, so cancellation reaches onComplete as a
    // failure instead of propagating.
    val result = runCatching { block() }
    onComplete(result)
}
