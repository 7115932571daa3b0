package app.playback

import kotlinx.coroutines.CoroutineScope

/**
 * Reports the given events if [key] is still the current session of [generation],
 * then resets the prepared session if it is still [key].
 */
internal class SessionTeardown(
    private val manager: SessionManager,
    private val key: SessionIdentity,
    private val generation: Long,
    private val listener: BackendChangedEvent?,
    private val observer: EngineSnapshot?,
    private val channelBinding: FirstFrameEvent?,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        performOnSyncQueue()
    }

    private suspend fun performOnSyncQueue() {
        val p = manager
        val tracker = p.errorReporter
        val current = p.currentEntry ?: return
        // Both the identity and the epoch must match. A newer session or a bumped epoch means
        // these events belong to a superseded session, so nothing is reported.
        if (current.identity != key || generation != p.epoch) return
        listener?.let(tracker::reportEventLog)
        observer?.let(tracker::onSnapshot)
        channelBinding?.let { tracker.reportOutput(it.output, it.occurredAtMs) }

        val prepared = p.preparedToken
        // The reset runs only while this key is still the prepared one and sequence repeat is not
        // accepted.
        if (prepared != key || p.acceptsSequenceRepeat) return

        p.amLocked(key, ResetTask(p, null))
        // Check again after the suspending call, because preparedToken may have been reassigned
        // meanwhile. Clear it only if it is still ours.
        if (p.preparedToken == key) p.preparedToken = null
    }
}
