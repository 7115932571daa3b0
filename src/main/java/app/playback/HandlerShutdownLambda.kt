package app.playback

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

private class HandlerShutdownLambda(
    private val owner: PlaybackSession3,
    private val resultHolder: CompletableDeferred<Unit>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Completes the result only after the renderer is shut down and the monitor thread quits;
     * otherwise it stays incomplete.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val stopped = owner.onHandlerThread { owner.shutdownRenderer() }
            // If the handler-thread step reports false, the thread is left running and the
            // renderer kept.
            if (!stopped) {
                return
            }
            owner.monitorThread.await().thread.quitSafely()
            owner.renderer = null
            resultHolder.complete(Unit)
        } catch (ex: Throwable) {
            // Failures while shutting down are ignored.
        }
    }
}
