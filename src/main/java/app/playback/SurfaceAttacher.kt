package app.playback

import android.view.Surface
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.sync.withLock

/** Attaches or detaches the active video output surface owned by player state. */
class SurfaceAttacher(
    private val output: VideoOutputController,
    private val surface: Surface?,
    private val generation: Long,
) : suspend (CoroutineScope) -> Unit {
    // The Java launch site (VideoOutputController) passes the lambda's completion, which is not kept.
    constructor(output: VideoOutputController, surface: Surface?, generation: Long, completion: Continuation<*>?) : this(output, surface, generation)

    override suspend operator fun invoke(scope: CoroutineScope) {
        output.frameBuffer.withLock {
            // A new surface is ignored while output is disabled; it is attached again when re-enabled.
            if (surface != null && !output.enabled) return@withLock
            // A stale request, whose generation is no longer current, changes nothing.
            if (surface != null && generation != output.generation) return@withLock
            try {
                if (surface == null) {
                    output.clock.detachSurface()
                } else {
                    val next = OutputToken(generation, true)
                    output.clock.attach(surface, next) {
                        // The release callback acts only if this generation is still current, so
                        // late callbacks cannot clear newer output.
                        output.releaseIfCurrent(generation)
                    }
                    // Generation is checked again after attach, since the output may have changed
                    // in the meantime.
                    if (output.enabled && generation == output.generation) {
                        output.setOutput(next)
                        output.pendingOutput?.takeIf { it.first == next }?.let { pending ->
                            output.acceptOutput(pending.first, pending.second)
                        }
                    }
                }
            } catch (t: Exception) {
                if (output.enabled && generation == output.generation) {
                    output.setOutput(null)
                    // Errors other than a lease failure are reported as UNKNOWN.
                    val code = (t as? PlayerException)?.kind ?: ErrorKind.UNKNOWN
                    output.listener.invoke(code)
                }
            }
        }
    }
}
