package app.playback

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The recovery SnapshotHandler launches on the controller's scope when an engine reports a
 * recoverable failure: the controller swaps in its fallback engine on [surface], the surface it
 * last attached.
 */
internal class RecoveryBlock(
    private val controller: RetryingPlaybackSession,
    private val surface: VideoSurface,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Uses the surface captured at launch, even if a different surface is attached before this
        // runs.
        controller.switchToFallback(surface)
    }
}
