package app.playback

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import app.android.protocol.LivePlaybackModeCommand

/** Seeks [player] as [request] asks and returns the driver's answer. */
internal suspend fun seekPlayer(player: PreparedSession, request: LivePlaybackModeCommand): Any? {
    return player.engine.seekTo(request.mode, request.requestId)
}

/**
 * RequestExecutor's live-mode step, run inside the lease's exclusive section: seeks [entry]'s
 * engine as [request] asks and leaves the engine's reply in [holder].
 */
internal class PlayerStartCoroutine(
    private val holder: Ref.ObjectRef<Any?>,
    private val entry: PreparedSession,
    private val request: LivePlaybackModeCommand,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    override suspend fun invoke() {
        holder.element = seekPlayer(entry, request)
    }
}
