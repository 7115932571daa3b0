package app.playback

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

/**
 * The step [AudioFocusHandler] launches after it has recorded a focus change on the player: it
 * brings the current engine in line with the new focus state. A newer focus change (another
 * generation) or another current entry makes it stale.
 */
class ApplyFocusChange(
    private val player: PlayerController,
    private val identity: SessionIdentity,
    private val generation: Long,
    private val change: AudioFocusState,
    private val wasSuspended: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        this::apply.startCoroutineUninterceptedOrReturn(completion)

    private suspend fun apply() {
        // Holding commandLock orders this step with the other player commands, so currentEntry
        // cannot change while it runs.
        player.commandLock.withLock {
            // A release, or a newer focus change since launch, makes this step stale, and it then
            // does nothing.
            if (player.released || player.generation != generation) {
                return
            }
            // The current entry must still be the session the change was recorded for; a replaced
            // session is left untouched.
            val entry = player.currentEntry?.takeIf { it.identity == identity } ?: return
            when (change) {
                // Regained focus: the ducked volume is lifted, and an engine stopped by a transient
                // loss starts again when the user still wants playback.
                AudioFocusState.GAIN -> {
                    player.applyVolume()
                    // Playback restarts only if the earlier loss suspended the engine and the user
                    // still requests play.
                    if (wasSuspended && player.playRequested) {
                        player.lease?.touch()
                        player.startEngine(entry.engine)
                    }
                }
                // Ducking only lowers the volume; the engine keeps playing.
                AudioFocusState.DUCK -> player.applyVolume()
                // A transient loss pauses the engine but keeps the focus request.
                AudioFocusState.LOSS_TRANSIENT -> {
                    player.applyVolume()
                    entry.engine.pause()
                }
                // A lasting loss (or headphones unplugged) pauses and gives the focus up.
                AudioFocusState.LOSS, AudioFocusState.NOISY -> {
                    entry.engine.pause()
                    player.releaseAudioFocus()
                }
            }
        }
    }
}
