package app.playback

import app.data.WorkHandle
import kotlinx.coroutines.CoroutineScope

class FetchWithDelay(
    private val owner: AndroidHistoryList,
    private val request: WorkHandle,
) {
    /**
     * Suspends until send accepts the request.
     */
    suspend operator fun invoke(source: CoroutineScope) {
        owner.sender.send(request)
    }
}
