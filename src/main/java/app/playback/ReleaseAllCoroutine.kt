package app.playback

import io.flutter.view.TextureRegistry

internal class ReleaseAllCoroutine(
    private val sources: Collection<Throwable>,
    private val closeable: PlaybackSession2?,
    private val releaser: TextureRegistry.SurfaceTextureEntry,
    private val ignoreErrors: Boolean,
    private val reporter: PlayerManager
) {
    suspend fun run(): Throwable? {
        // Copied so the caller's collection is never modified by the errors appended below.
        val errors = sources.toMutableList()
        try {
            // Each step has its own try, so the release below still runs if this one throws.
            closeable?.dispose()?.join()
        } catch (error: Throwable) {
            errors += error
        }
        try {
            releaser.release()
        } catch (error: Throwable) {
            errors += error
        }
        for (error in errors.drop(if (!ignoreErrors) 1 else 0)) {
            reporter.failures.report(error)
        }
        return errors.firstOrNull()
    }
}
