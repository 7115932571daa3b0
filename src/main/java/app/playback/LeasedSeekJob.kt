package app.playback

import app.android.protocol.AndroidSeekCommand
import kotlinx.coroutines.sync.withLock

/**
 * Seeks under the lease unless it is superseded. Any seekCounter.issued above observedSeek means a
 * newer seek has arrived.
 */
private suspend fun PlayerController.leasedSeekJob(
    lease: PlayerLease,
    slot: PendingSeek,
    observedSeek: Long,
    prepared: PreparedSession,
    command: AndroidSeekCommand,
) {
    try {
        commandLock.withLock {
            // Skips work if another session is active, a newer seek arrived, or lease closed or
            // failed.
            if (this.lease !== lease || lease.seekCounter.issued > observedSeek || lease.lost || lease.lossReason != null) return@withLock
            // Runs while commandLock is still held.
            lease.runExclusive(NetworkBytesEvent(this, prepared, command, 1))
        }
    } finally {
        // Clears only its own slot, keeping any newer pending seek.
        if (lease.pendingSeek === slot) lease.pendingSeek = null
    }
}
