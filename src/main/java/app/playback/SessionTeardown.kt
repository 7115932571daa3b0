package app.playback

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Reports the given events if [key] is still the current session of [generation],
 * then resets the prepared session if it is still [key].
 */
internal class SessionTeardown(
    private val manager: PlayerController,
    private val key: SessionIdentity,
    private val generation: Long,
    private val listener: BackendChangedEvent?,
    private val observer: EngineSnapshot?,
    private val channelBinding: FirstFrameEvent?,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        performOnSyncQueue()
    }

    private suspend fun performOnSyncQueue() {
        val tracker = manager.tracker
        val current = manager.currentEntry ?: return
        // Both the identity and the epoch must match. A newer session or a bumped epoch means
        // these events belong to a superseded session, so nothing is reported.
        if (current.identity != key || generation != manager.generation) return
        listener?.let(tracker::reportEventLog)
        observer?.let(tracker::onSnapshot)
        channelBinding?.let { tracker.reportOutput(it.output, it.occurredAtMs) }

        val prepared = manager.pendingAutoplayKey
        // The reset runs only while this key is still the prepared one and sequence repeat is not
        // accepted.
        if (prepared != key || manager.suspended) return

        manager.runOnEntry(key, ResetTask(manager))
        // Check again after the suspending call, because pendingAutoplayKey may have been reassigned
        // meanwhile. Clear it only if it is still ours.
        if (manager.pendingAutoplayKey == key) manager.pendingAutoplayKey = null
    }
}
