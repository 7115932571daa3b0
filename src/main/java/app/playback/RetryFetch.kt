package app.playback

import app.android.protocol.AndroidProtectedViewAck
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

private class RetryFetch(
    private val owner: PlayerDrmHostApi,
    private val request: AndroidProtectedViewAck,
    // The completion slot of the launch block's constructor; launch passes null.
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Bounds a send to 5000 ms; a timeout or failure yields no result or error.
     */
    override suspend operator fun invoke(source: CoroutineScope) {
        // Failures and timeouts are swallowed.
        runCatching {
            val fetch = ProtectedFrameCall(owner, request)
            withTimeout(5000L) { fetch(this) }
        }
    }
}
