package app.playback

import app.data.WorkHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout

private class RetryFetch(
    private val owner: AndroidHistoryList,
    private val request: WorkHandle,
) {
    /**
     * Bounds a send to 5000 ms; a timeout or failure yields no result or error.
     */
    suspend operator fun invoke(source: CoroutineScope) {
        // Failures and timeouts are swallowed.
        runCatching {
            val fetch = FetchWithDelay(owner, request)
            withTimeout(5000L) { fetch(this) }
        }
    }
}
