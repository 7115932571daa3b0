package app.playback

internal suspend fun PlayerController.retryContinuation(
    session: PlayerEngine,
    ct: Long,
) {
    session.pause()
    // An error recorded by the engine stops the retry.
    lastError?.let { throw it }
    // The retry stops here when ct no longer matches the engine's current token.
    ensureCurrentLoad(ct)
}
