package app.playback

import kotlinx.coroutines.Deferred

/**
 * A recovery started by [PlayerController.suspendPlayback] for the entry [key] under [lease]: [job]
 * waits for the lease's job and then touches the lease again.
 */
data class LeaseRecovery(
    val key: SessionIdentity,
    val lease: PlayerLease,
    val job: Deferred<Unit>,
)
