package app.playback

import io.flutter.view.TextureRegistry
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class ReleaseAllCoroutine(
    private val sources: Collection<Throwable>,
    private val closeable: PlayerController?,
    private val releaser: TextureRegistry.SurfaceTextureEntry,
    private val ignoreErrors: Boolean,
    private val reporter: PlayerManager
) : suspend (CoroutineScope) -> Throwable? {
    /** The form PlayerManager builds (its sixth argument is an unused completion); launched with async. */
    constructor(sources: Collection<Throwable>, closeable: PlayerController?, releaser: TextureRegistry.SurfaceTextureEntry, ignoreErrors: Boolean, reporter: PlayerManager, completion: Continuation<*>?) : this(sources, closeable, releaser, ignoreErrors, reporter)

    override suspend fun invoke(scope: CoroutineScope): Throwable? = run()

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
