package app.playback

/** Runs a refresh of the coordinator under its lock. */
internal suspend fun refreshUnderLock(session: SessionCoordinator) {
    // The refresh runs only while holding the coordinator's lock.
    session.runLocked { session.refresh() }
}

/** What [refreshUnderLock] runs on: work under the coordinator's lock, and a refresh of its state. No class implements it yet. */
internal interface SessionCoordinator {
    suspend fun runLocked(block: suspend () -> Unit)
    /**
     * refreshUnderLock calls this inside the block given to runLocked, so the coordinator's lock
     * is already held when it runs.
     */
    suspend fun refresh()
}
