/*
 * Forwards one AndroidProtectedViewAck to the owner's sendProtectedFrame callback. RetryFetch runs
 * it under a five-second timeout.
 */
package app.playback

import app.android.protocol.AndroidProtectedViewAck
import kotlinx.coroutines.CoroutineScope

class ProtectedFrameCall(
    private val owner: PlayerDrmHostApi,
    private val request: AndroidProtectedViewAck,
) {
    /**
     * The scope argument is unused.
     */
    suspend operator fun invoke(source: CoroutineScope) {
        // onProtectedFrame through the Dart-bound AndroidDrmFlutterApi.
        owner.sendProtectedFrame.invoke(request)
    }
}
