package app.playback

import io.flutter.embedding.engine.renderer.g_2
import z2.h_2

internal class ReleaseAllCoroutine(
    private val sources: Collection<Throwable>,
    private val closeable: PlaybackSession2?,
    private val releaser: g_2,
    private val ignoreErrors: Boolean,
    private val reporter: PlayerManager
) {
    suspend fun run(): Throwable? {
        // Copied so the caller's collection is never modified by the errors appended below.
        val errors = sources.toMutableList()
        try {
            // Each step has its own try, so the release below still runs if this one throws.
            closeable?.restartLoad()?.join()
        } catch (error: Throwable) {
            errors += error
        }
        try {
            releaser.release()
        } catch (error: Throwable) {
            errors += error
        }
        for (error in h_2.x0(if (!ignoreErrors) 1 else 0, errors)) {
            reporter.failures.report(error)
        }
        return h_2.B0(errors)
    }
}
