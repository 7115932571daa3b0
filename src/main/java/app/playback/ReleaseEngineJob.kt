package app.playback

import kotlinx.coroutines.CoroutineScope

/** Launched by PlayerManager.close() for each participant: releases the participant's engine. */
class ReleaseEngineJob(
    private val state: PlayerLease,
) : suspend (CoroutineScope) -> Unit {

    /**
     * join does not rethrow the release's own failure; it throws only if the waiting coroutine is
     * cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Failures from releaseEngineAsync or join, cancellation included, are swallowed.
        runCatching { state.owner.releaseEngineAsync(state.spec.engine).join() }
    }
}
