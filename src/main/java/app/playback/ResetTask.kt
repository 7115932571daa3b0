package app.playback

/** Runs the session's load step for the given player. */
class ResetTask(
    private val session: PlaybackSession2,
) {
    /**
     * Suspends until the session has loaded the item into this player.
     */
    suspend operator fun invoke(player: PlayerEngine) {
        session.loadItem(player)
    }
}
