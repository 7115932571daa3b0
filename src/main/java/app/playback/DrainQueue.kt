package app.playback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.Continuation
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield

internal class DrainQueue(
    private val queue: AsyncRequestQueue,
    private val generation: Long,
) : suspend (CoroutineScope) -> Unit {
    /** The form AsyncRequestQueue.scheduleDrain builds (its third argument is an unused completion). */
    constructor(queue: AsyncRequestQueue, generation: Long, completion: Continuation<*>?) : this(queue, generation)

    /**
     * Stops when the queue closes, its generation changes, or no tasks remain.
     */
    override suspend fun invoke(source: CoroutineScope) {
        val tasks = queue.queue
        try {
            try {
                while (true) {
                    if (queue.stopped) break
                    if (generation != queue.generation) break
                    if (tasks.isEmpty()) break
                    val op = tasks.removeFirst() as suspend () -> Any?
                    val runAction = RunAction(op)
                    // Each task gets at most 5000 ms; a timeout ends the whole drain.
                    withTimeout(5000L) { runAction(this) }
                    // Gives other coroutines a turn between tasks.
                    yield()
                }
            } catch (e: Throwable) {
                // A cancelled drain ends as a cancellation; a task's timeout is reported below.
                currentCoroutineContext().ensureActive()
                // Only report if this drain is still the current one.
                if (!queue.stopped && generation == queue.generation) {
                    // Resets before calling the error handler, so the handler sees a cleared
                    // queue.
                    queue.stop()
                    queue.sink.invoke(e)
                }
            }
        } finally {
            // Cleared on every exit path, including errors from a stale drain.
            queue.draining = false
        }
    }
}
