package app.playback

import kotlinx.coroutines.CoroutineScope

class SessionDispatchTask(
    private val owner: PlaybackSession2,
    private val identity: SessionCommand,
    private val block: suspend CoroutineScope.() -> Unit
) {
    /**
     * Dispatch runs under the session mutex, so it is serialised with teardown and with other
     * tasks that take that lock.
     */
    suspend fun run() {
        val handle = owner.commandLock
        handle.lock()
        try {
            PlaybackSession2.dispatch(owner, identity, block)
        } finally {
            handle.unlock(null)
        }
    }
}
