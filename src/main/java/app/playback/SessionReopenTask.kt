package app.playback

import app.android.errors.ThrowableDescriber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlin.coroutines.cancellation.CancellationException

/**
 * Reports any failure from opening the session with error code 21 instead of rethrowing it to the
 * caller; a cancellation of the caller is rethrown.
 */
internal class SessionReopenTask(
    private val session: PlayerLease,
) : suspend (CoroutineScope) -> Unit? {

    // Yields Unit after reporting a failure, null when the session opened cleanly.
    override suspend fun invoke(scope: CoroutineScope): Unit? =
        runCatching { PlayerController.openSession(session.owner, session.spec.identity).join() }
            .exceptionOrNull()
            ?.let { thrown ->
                if (thrown is CancellationException) throw thrown
                // runCatching catches every Throwable, so Errors from the join are reported with
                // code 21 and not rethrown too. Only a cancellation escapes, through the check
                // above.
                ThrowableDescriber(21).describe(thrown, null); Unit
            }

}

/**
 * Opens [owner]'s published entry [key] again: its engine is started (startEngine) on the owner's
 * control scope; nothing happens once another entry has been published.
 */
internal fun PlayerController.Companion.openSession(owner: PlayerController, key: SessionIdentity): Job =
    owner.controlScope.async { owner.currentEntry?.takeIf { it.identity == key }?.let { owner.startEngine(it.engine) } }
