/*
 * Switches a live session's playback mode under the controller's command lock. It checks the
 * session entry and the lease, and checks the requested mode against the last known switchable
 * modes. It then runs LiveModeSeekStep exclusively on the lease, and that step leaves a state
 * message in a shared holder. Finally it re-checks the entry and the lease, checks the reply,
 * records it in the tracker and returns the new revision.
 */
package app.playback

import app.android.protocol.LivePlaybackModeCommand
import app.android.protocol.LivePlaybackModeReply
import app.android.protocol.LivePlaybackStateMessage
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class LiveModeRequest(
    private val client: PlayerController,
    private val request: LivePlaybackModeCommand,
    private val timeoutMillis: Long,
    private val session: PlayerLease,
    private val tracker: PreparedSession,
) : suspend (CoroutineScope) -> LivePlaybackModeReply {

    override suspend fun invoke(scope: CoroutineScope): LivePlaybackModeReply {
        val lock = client.commandLock
        // The lock is held until the finally block, so every check, the step and the tracker
        // update run under it, and it is released even when one of them throws.
        lock.lock()
        try {
            client.requireEntry(request.sessionId)
            client.ensureCurrentLoad(timeoutMillis)
            session.touch()
            if (client.suspended || client.lease != session || session.lost || session.lossReason != null) {
                throw PlayerException(ErrorKind.RESOURCE_EXHAUSTED, null)
            }
            val lastState = client.tracker.state.livePlayback
            val states = lastState?.switchableModes
            // A missing live state, a missing mode list or a mode that is not in the list fails as
            // FAILED_PRECONDITION before the step runs.
            if (lastState == null || states == null || !(states.contains(request.mode))) {
                throw PlayerException(ErrorKind.FAILED_PRECONDITION, null)
            }
            val holder = Ref.ObjectRef<Any?>()
            session.runExclusive(
                LiveModeSeekStep(
                    holder,
                    tracker,
                    request,
                    null
                )
            )
            // These are checked again after the step because the load and the session entry may
            // have changed while it ran.
            client.ensureCurrentLoad(timeoutMillis)
            client.requireEntry(request.sessionId)
            val stored = holder.element ?: error("Required value was null.")
            val reply = stored as LivePlaybackStateMessage
            if (reply.mode != request.mode) {
                throw PlayerException(ErrorKind.MODE_MISMATCH, null)
            }
            // The mode and the committed request id must both match, so a reply left by a
            // different request is rejected.
            if (reply.committedRequestId != request.requestId) {
                throw PlayerException(ErrorKind.MODE_MISMATCH, null)
            }
            val revision = client.tracker.updateSessionValue(reply)
            return LivePlaybackModeReply(request.requestId, revision, request.sessionId)
        } finally {
            lock.unlock()
        }
    }

}
