package app.playback

import kotlinx.coroutines.withTimeout
import messages.CoreMessage

/** Hands [message] to [core], ignoring failures and giving up after five seconds. */
internal suspend fun applyWithTimeout(core: SessionCore, message: CoreMessage) {
    // Both handler errors and the timeout are swallowed; the caller never learns whether the
    // message applied.
    runCatching {
        withTimeout(5000L) {
            core.handle(message)
        }
    }
}
