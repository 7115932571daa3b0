package app.playback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield

private class DrainQueue(
    private val queue: CollectorePopupStateHolder,
    private val generation: Long,
) {
    /**
     * Stops when the queue closes, its generation changes, or no tasks remain.
     */
    suspend operator fun invoke(source: CoroutineScope) {
        val tasks = queue.pending
        try {
            try {
                while (true) {
                    if (queue.closed) break
                    if (generation != queue.generation) break
                    if (tasks.isEmpty()) break
                    val op = tasks.removeFirst()
                    val runAction = RunAction(op)
                    // Each task gets at most 5000 ms; a timeout ends the whole drain.
                    withTimeout(5000L) { runAction(this) }
                    // Gives other coroutines a turn between tasks.
                    yield()
                }
            } catch (e: Throwable) {
                // Only report if this drain is still the current one.
                if (!queue.closed && generation == queue.generation) {
                    // Resets before calling the error handler, so the handler sees a cleared
                    // queue.
                    queue.reset()
                    queue.errorHandler.invoke(e)
                }
            }
        } finally {
            // Cleared on every exit path, including errors from a stale drain.
            queue.draining = false
        }
    }
}
