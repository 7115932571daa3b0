package app.playback

import kotlinx.coroutines.CancellationException


/**
 * Starts the pipeline's player: reloads it, or loads the pending source
 * when there is one, applies the engine's volume, and fails if the engine
 * recorded an error for this player or was stopped meanwhile.
 */
internal suspend fun startPlayerFromLease(t: PlaybackEngine, r: Pipeline) {
    val c = t.options
    // The window is read after prepare, so the start and end values are the prepared ones.
    r.prepare()
    val a1 = r.player
    val s = r.pendingSource
    val p = PlaybackWindow(r.start.value, r.end.value)
    // With no pending source the player reloads what it has; otherwise loading is flagged and
    // earlier deferred requests are dropped first.
    if (s == null) {
        a1.driver.reload(c)
    } else {
        r.loading = true; r.pendingRequest = null
        a1.driver.load(Pipeline.mediaFor(r, s.descriptor), c)
    }
    r.player.driver.setVolume(t.effectiveVolume())
    // Settling only follows a fresh load, using the window captured before loading.
    if (s != null) Pipeline.settle(r, p)
    val x = t.lastError
    // An error only fails this start when it was recorded for this player, not another one.
    if (x != null && t.failedPlayerId == r.player.id) {
        throw x
    }
    // Stop, supersession or close during the awaits surfaces as cancellation rather than as an
    // error.
    if (t.stopped || t.superseded || t.closing) {
        throw CancellationException()
    }
}

/**
 * Loads [source] into the pipeline's player and, if the pipeline is still
 * current afterwards, clears the pending state and hands over any deferred
 * request.
 */
internal suspend fun loadPendingSource(r: Pipeline, source: PendingSource, t: PlaybackEngine) {
    r.loading = true; r.pendingRequest = null
    val p = PlaybackWindow(r.start.value, r.end.value)
    r.player.driver.load(Pipeline.mediaFor(r, source.descriptor), t.options)
    r.player.driver.setVolume(t.effectiveVolume())
    Pipeline.settle(r, p)
    // Pending state is only cleared if the pipeline is still current after the suspending load and
    // settle.
    if (r.isCurrent()) {
        r.pendingSource = null
        t.pendingStart = false
        // Requests that arrived while loading are read before loading is cleared, then submitted
        // only if the pipeline is still current.
        val request = r.pendingRequest
        r.loading = false
        r.pendingRequest = null
        if (r.isCurrent() && request != null) {
            r.engine.tracker.submit(request)
        }
    }
}
