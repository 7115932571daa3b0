package app.playback

/** Runs the session's load step for the given player. */
class ResetTask(
    private val session: PlayerController,
) : suspend (PlayerEngine) -> Unit {
    /**
     * Suspends until the session has loaded the item into this player.
     */
    override suspend operator fun invoke(player: PlayerEngine) {
        session.startEngine(player)
    }
}
