package app.playback

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

/**
 * Closes the session's engine: marks it closing, cancels pending work,
 * releases its lease, detaches the current player and pipeline, resets
 * the tracker, and waits for the teardown job to finish.
 */
internal suspend fun closeSessionInChannel(session: ChannelSession) {
    val engine = session.engine
    engine.beginClose()
    engine.checkThread()
    engine.playRequested = false
    engine.epoch++
    engine.closing = true
    engine.generation++
    engine.pendingJob?.cancel()
    engine.leases.release(engine.id.toString())
    val old = engine.player
    val oldPipeline = engine.pipeline
    val last = engine.lastGeneration
    // keep the last generation only if it belongs to the outgoing pipeline
    val lastGen = if (last == null || last.pipeline !== oldPipeline) null else last
    // Player and pipeline are captured above before these fields are cleared, so the teardown job
    // still gets them.
    engine.player = null; engine.pipeline = null; engine.pipelineAlias = null; engine.playerAlias = null
    val tracker = engine.tracker
    tracker.request = null
    tracker.active = false
    // The tracker is pushed its current state after clearing the request, so listeners see it
    // inactive.
    tracker.update(tracker.currentState())
    val job = engine.scope.launch {
        pipelineRunner(engine, lastGen, old)
    }
    // the outgoing pipeline's lease is tied to the teardown job
    oldPipeline?.let { engine.leases.registerOwner(it, job) }
    // Closing suspends until teardown ends, so callers never see a half-closed engine.
    job.join()
}


/** Waits for [deferred] and returns its value. */
internal suspend fun awaitDeferred(deferred: Deferred<*>): Any? {
    return deferred.await()
}
