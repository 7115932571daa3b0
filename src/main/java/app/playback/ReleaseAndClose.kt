package app.playback

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

/**
 * Runs the player's release work on its playback dispatcher, reports the outcome
 * through [released], then cancels the player's scopes and closes the dispatcher.
 */
internal suspend fun FfmpegPlayer.releaseAndClose(released: CompletableJob) {
    // Captured once, so release runs on the same dispatcher that is closed at the end.
    val playbackDispatcher = this.decoderDispatcher
    runCatching {
        // Release runs on the playback dispatcher so it is serialised with other playback work.
        withContext(playbackDispatcher) { releaseInternal() }
    }.onSuccess {
        // Waiters on released learn the outcome before the scopes are cancelled.
        released.complete()
    }.onFailure { e ->
        released.completeExceptionally(e)
    }
    // Scopes are cancelled and the dispatcher closed whether or not release succeeded.
    decoderScope.cancel()
    mainScope.cancel()
    // Closed last, after the release work on it has finished and the scopes are cancelled.
    playbackDispatcher.close()
}
