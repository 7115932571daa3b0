package app.playback

import kotlinx.coroutines.CancellationException


/**
 * Starts the pipeline's player: reloads it, or loads the pending source
 * when there is one, applies the engine's volume, and fails if the engine
 * recorded an error for this player or was stopped meanwhile.
 */
internal suspend fun startPlayerFromLease(engine: PlaybackEngine, pipeline: Pipeline) {
    val options = engine.options
    // The window is read after prepare, so the start and end values are the prepared ones.
    pipeline.prepare()
    val player = pipeline.player
    val pending = pipeline.pendingSource
    val window = PlaybackWindow(pipeline.start.value, pipeline.end.value)
    // With no pending source the player reloads what it has; otherwise loading is flagged and
    // earlier deferred requests are dropped first.
    if (pending == null) {
        player.driver.reload(options)
    } else {
        // Set before the suspending load, so requests arriving during it are parked instead of
        // run.
        pipeline.loading = true; pipeline.pendingRequest = null
        player.driver.load(Pipeline.mediaFor(pipeline, pending.descriptor), options)
    }
    // Volume is applied on both paths, after reload or load has returned.
    pipeline.player.driver.setVolume(engine.effectiveVolume())
    // Settling only follows a fresh load, using the window captured before loading.
    if (pending != null) Pipeline.settle(pipeline, window)
    val error = engine.lastError
    // An error only fails this start when it was recorded for this player, not another one.
    if (error != null && engine.failedPlayerId == pipeline.player.id) {
        throw error
    }
    // Stop, supersession or close during the awaits surfaces as cancellation rather than as an
    // error.
    if (engine.stopped || engine.superseded || engine.closing) {
        // Checked after the error, so an error recorded for this player wins over cancellation.
        throw CancellationException()
    }
}

/**
 * Loads [source] into the pipeline's player and, if the pipeline is still
 * current afterwards, clears the pending state and hands over any deferred
 * request.
 */
internal suspend fun loadPendingSource(pipeline: Pipeline, source: PendingSource, engine: PlaybackEngine) {
    // Loading is flagged before the window is captured and before the first suspension.
    pipeline.loading = true; pipeline.pendingRequest = null
    val window = PlaybackWindow(pipeline.start.value, pipeline.end.value)
    pipeline.player.driver.load(Pipeline.mediaFor(pipeline, source.descriptor), engine.options)
    pipeline.player.driver.setVolume(engine.effectiveVolume())
    Pipeline.settle(pipeline, window)
    // Pending state is only cleared if the pipeline is still current after the suspending load and
    // settle.
    if (pipeline.isCurrent()) {
        pipeline.pendingSource = null
        // Cleared only together with the source, so a stale load leaves both as they were.
        engine.pendingStart = false
        // Requests that arrived while loading are read before loading is cleared, then submitted
        // only if the pipeline is still current.
        val request = pipeline.pendingRequest
        // Loading is cleared even when the second isCurrent check fails; the request is then
        // dropped.
        pipeline.loading = false
        pipeline.pendingRequest = null
        if (pipeline.isCurrent() && request != null) {
            pipeline.engine.tracker.submit(request)
        }
    }
}
