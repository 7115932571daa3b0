package surface

import android.view.Surface
import app.playback.OutputToken
import app.playback.VideoSurface

/**
 * Re-binds an engine's texture after a return from the background (Media3Engine.handleEvent):
 * the texture's Surface, made again from its texture if the cached one was let go, is handed to
 * the engine under the texture's output token and playback is started; if the engine refuses the
 * surface, playback is stopped and the failure passed on. A released texture, or one without an
 * output yet, is left alone.
 */
internal suspend fun watchSurface(
    surface: VideoSurface,
    start: suspend () -> Any?,
    stop: suspend () -> Any?,
    attach: suspend (Surface, OutputToken) -> Unit,
) {
    if (surface.released) return
    val token = surface.output ?: return
    // The surface is attached before start, so playback never begins without one; if attach fails,
    // stop runs, start is skipped and the failure is rethrown.
    try {
        attach(surface.getSurface(), token)
    } catch (e: Throwable) {
        stop()
        throw e
    }
    start()
}
