package app.playback

/**
 * Sequence numbers of one kind of leased command: [issued] is claimed when a command is issued,
 * [applied] records the newest one that took effect, so an older command never undoes a newer one.
 */
class CommandCounter {
    /**
     * Both counters start at 0, before any command has been issued.
     */
    @JvmField var issued: Long = 0L
    @JvmField var applied: Long = 0L
}
