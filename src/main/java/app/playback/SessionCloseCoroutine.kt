package app.playback

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

/**
 * Closes the session's engine: marks it closing, cancels pending work,
 * releases its lease, detaches the current player and pipeline, resets
 * the tracker, and waits for the teardown job to finish.
 */
internal suspend fun closeSessionInChannel(session: ChannelSession) {
    val engine = session.core
    engine.cancelPendingCommands()
    session.checkMainThread()
    engine.playRequested = false
    engine.playIntentVersion++
    engine.released = true
    engine.generation++
    engine.loadJob?.cancel()
    engine.leases.cancelAll(engine.sessionId.toString())
    val old = engine.currentEntry
    val oldPipeline = engine.lease
    val last = engine.leaseRecovery
    // keep the last generation only if it belongs to the outgoing pipeline
    val lastGen = if (last == null || last.lease !== oldPipeline) null else last
    // Player and pipeline are captured above before these fields are cleared, so the teardown job
    // still gets them.
    engine.currentEntry = null; engine.lease = null; engine.pendingEntry = null; engine.secondaryEngine = null
    val tracker = engine.tracker
    tracker.lastOutput = null
    tracker.outputReported = false
    // The tracker is pushed its current state after clearing the request, so listeners see it
    // inactive.
    tracker.publishState(tracker.createInitialState())
    val job = engine.controlScope.launch {
        EntryTeardown(engine, lastGen, old)(this)
    }
    // the outgoing pipeline's lease is tied to the teardown job
    oldPipeline?.let { engine.leases.releaseAfter(it, job) }
    // Closing suspends until teardown ends, so callers never see a half-closed engine.
    job.join()
}


/** Waits for [deferred] and returns its value. */
internal suspend fun awaitDeferred(deferred: Deferred<*>): Any? {
    return deferred.await()
}
