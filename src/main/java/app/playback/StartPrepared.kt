package app.playback

import kotlinx.coroutines.Job
import kotlinx.coroutines.async

internal suspend fun PlayerController.startPrepared(prepared: PreparedSession?): Result<Unit>? {
    // Returns null when there is no prepared session to start.
    val session = (prepared ?: return null).engine
    // Failures from starting or joining the session are returned as a failed Result instead of
    // thrown.
    return runCatching {
        // join waits for the start to finish. runCatching also catches CancellationException, so a
        // cancelled caller gets back a failed Result rather than a throw.
        start(session).join()
    }
}

/** Starts [engine] through the owner's start step (startEngine) on its control scope. */
private fun PlayerController.start(engine: PlayerEngine): Job = controlScope.async { startEngine(engine) }
