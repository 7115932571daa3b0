package app.playback

internal suspend fun PlayerEngine.programResultContinuation(prepared: PreparedSession?): Result<Unit>? {
    // Returns null when there is no prepared session to start.
    val session = (prepared ?: return null).session
    // Failures from starting or joining the session are returned as a failed Result instead of
    // thrown.
    return runCatching {
        start(session).join()
    }
}
