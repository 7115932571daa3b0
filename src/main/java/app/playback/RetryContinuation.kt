package app.playback

internal suspend fun PlayerEngine.retryContinuation(
    session: PlaybackSession,
    ct: Long,
) {
    session.pause()
    // An error recorded by the engine stops the retry.
    lastException?.let { throw it }
    // The retry stops here when ct no longer matches the engine's current token.
    cancelIfStale(ct)
}
