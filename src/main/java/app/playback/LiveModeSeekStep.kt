package app.playback

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import app.android.protocol.LivePlaybackModeCommand
import messages.SeekMessage

/** Seeks [player] as [request] asks and returns the driver's answer. */
internal suspend fun seekPlayer(player: PlayerHandle, request: SeekMessage): Any? {
    // Returns whatever the driver's seek returns, unchanged.
    return player.driver.seek(request.mode, request.position)
}

/**
 * LiveModeRequest's live-mode step, run inside the lease's exclusive section: seeks [entry]'s
 * engine as [request] asks and leaves the engine's reply in [holder].
 */
internal class LiveModeSeekStep(
    private val holder: Ref.ObjectRef<Any?>,
    private val entry: PreparedSession,
    private val request: LivePlaybackModeCommand,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend () -> Unit {
    // The engine commits the mode under the command's request id, which its reply carries back
    // (LiveModeRequest checks committedRequestId against it).
    override suspend fun invoke() {
        // Overwrites holder. A null reply makes LiveModeRequest fail with "Required value was
        // null."
        holder.element = entry.engine.setLivePlaybackMode(request.mode, request.requestId)
    }
}
