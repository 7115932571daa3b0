package app.playback

import app.android.protocol.AndroidSeekCommand
import kotlinx.coroutines.sync.withLock

private suspend fun PlayerController.keyRequestJob(
    ctx: KeyRequestState,
    slot: PendingSeek,
    observedSeek: Long,
    prepared: PreparedSession,
    command: AndroidSeekCommand,
) {
    try {
        commandLock.withLock {
            // Skips work if another session is active, a newer seek arrived, or ctx closed or
            // failed.
            if (lease !== ctx || ctx.seekCounter.issued > observedSeek || ctx.lost || ctx.lossReason != null) return@withLock
            ctx.runExclusive(NetworkBytesEvent(this, prepared, command, 1))
        }
    } finally {
        // Clears only its own slot, keeping any newer pending seek.
        if (ctx.pendingSeek === slot) ctx.pendingSeek = null
    }
}
