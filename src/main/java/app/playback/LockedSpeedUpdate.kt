/*
 * Under the controller's command lock, reapplies the effective playback rate to the current
 * entry's engine, and does nothing when there is no current entry.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

private class LockedSpeedUpdate(
    private val owner: PlayerController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.commandLock.withLock {
            val binding = owner.currentEntry
            if (binding != null) {
                owner.runOnEntry(binding.identity, PlaybackSpeedStep(owner))
            }
        }
    }
}
