package app.playback

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * SessionOpener's block for CallManager.startCall: once the lease is held, the new engine loads
 * its source; an error the engine recorded meanwhile fails the open, and so does a newer load.
 */
internal class LeaseActivation(
    private val engine: PlayerEngine,
    private val owner: PlayerController,
    private val expected: Long,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    /**
     * Runs inside CallManager.startCall while the lease is held. Any throw from loadLeasedEngine
     * fails the open.
     */
    override suspend fun invoke() {
        owner.loadLeasedEngine(engine, expected)
    }
}

/**
 * SessionOpener's cleanup after a failed open (run NonCancellable): the half-opened engine is
 * released and dropped from the owner's engines.
 */
internal class FailedLoadCleanup(
    private val entryRef: kotlin.jvm.internal.Ref.ObjectRef<PreparedSession>,
    private val owner: PlayerController,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // An open that failed before the entry was filled has no engine, so nothing is released.
        val engine = entryRef.element?.engine ?: return
        sessionReleaseJob(engine, owner)
    }
}
