/*
 * Suspends until the manager's state flow reports ready, then returns that state.
 */
package app.playback

import kotlinx.coroutines.flow.first

internal suspend fun DrmSessionManagerImpl.awaitKeysReady(): Pair<Boolean, ErrorKind?> =
    stateFlow.first { it.first }
