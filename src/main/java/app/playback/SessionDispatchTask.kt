/*
 * Runs a block for one session identity via runOnEntry under the controller's command lock, which
 * is released even when the block throws.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope

class SessionDispatchTask(
    private val owner: PlayerController,
    private val identity: SessionIdentity,
    private val block: suspend (PlayerEngine) -> Unit
) {
    suspend fun run() {
        val handle = owner.commandLock
        handle.lock()
        try {
            owner.runOnEntry(identity, block)
        } finally {
            handle.unlock(null)
        }
    }
}
