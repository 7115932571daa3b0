package app.playback

import android.view.Surface
import kotlin.coroutines.Continuation

internal class AttachSurface(
    private val host: Media3Engine,
    // The coroutine's completion, which callers never supply: they pass null.
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
) : suspend (Surface, OutputToken) -> Unit {
    /**
     * Hands a SurfaceTask to the host's session instead of attaching directly.
     */
    override suspend fun invoke(surface: Surface, config: OutputToken) {
        host.runOnLoop(SurfaceTask(host, surface, config, 1))
    }
}
