package app.playback

/** Runs a refresh of the coordinator under its lock. */
internal suspend fun startup(session: SessionCoordinator) {
    // The refresh runs only while holding the coordinator's lock.
    session.runLocked { session.refresh() }
}
