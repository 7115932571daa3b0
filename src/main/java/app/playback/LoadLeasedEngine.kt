package app.playback

internal suspend fun PlayerController.loadLeasedEngine(
    engine: PlayerEngine,
    expected: Long,
) {
    // Prepare runs first, so the checks below see any error it recorded.
    engine.prepare()
    // An error recorded by the engine fails the load.
    lastError?.let { throw it }
    // The load stops here when expected no longer matches the engine's current token.
    ensureCurrentLoad(expected)
}
