package app.playback

import kotlinx.coroutines.withTimeout
import app.android.protocol.AndroidProtectedViewAck

/** Hands [message] to [core], ignoring failures and giving up after five seconds. */
internal suspend fun applyWithTimeout(core: PlayerDrmHostApi, message: AndroidProtectedViewAck) {
    // Both handler errors and the timeout are swallowed; the caller never learns whether the
    // message applied.
    runCatching {
        withTimeout(5000L) {
            core.sendProtectedFrame(message)
        }
    }
}
