package app.playback

import app.android.errors.ThrowableDescriber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

/**
 * Tears down a closed player's last entry under its command lock: waits for the lease recovery's
 * job, pauses and releases the entry's engine, then releases audio focus.
 */
internal class EntryTeardown(
    private val controller: PlayerController,
    private val recovery: LeaseRecovery?,
    private val entry: PreparedSession?,
) {
    suspend operator fun invoke(source: CoroutineScope) {
        // The lock keeps other commands out until the engine is released and focus given up.
        controller.commandLock.withLock {
            val recovery = recovery // a local, so the lambda below sees it checked
            if (recovery != null) {
                // Wait for the recovery's job; any failure is ignored.
                runCatching { recovery.job.join() }
            }
            if (entry != null) {
                val worker = entry.engine
                // A failure of the engine's pause is reported; the engine is still released
                // and focus still given up.
                val error = runCatching { worker.pause() }.exceptionOrNull()
                if (error != null) {
                    // The pause failure is only described here, never rethrown.
                    ThrowableDescriber(21).describe(error, null)
                }
                // Waits for the release to finish before focus is given up.
                controller.releaseEngineAsync(worker).join()
            }
            // Runs even when the recovery or entry is null, so focus is always released inside
            // the lock.
            controller.releaseAudioFocus()
        }
    }
}
