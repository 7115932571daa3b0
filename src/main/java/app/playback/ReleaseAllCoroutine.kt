/*
 * Tears down a player and its texture, collecting every failure instead of stopping at the first:
 * earlier close errors, then a dispose failure, then a texture release failure. The first
 * collected error is returned to the caller.
 */
package app.playback

import io.flutter.view.TextureRegistry
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class ReleaseAllCoroutine(
    private val closeErrors: Collection<Throwable>,
    private val controller: PlayerController?,
    private val texture: TextureRegistry.SurfaceTextureEntry,
    private val ignoreErrors: Boolean,
    private val manager: PlayerManager
) : suspend (CoroutineScope) -> Throwable? {
    /** The form PlayerManager builds (its sixth argument is an unused completion); launched with async. */
    constructor(closeErrors: Collection<Throwable>, controller: PlayerController?, texture: TextureRegistry.SurfaceTextureEntry, ignoreErrors: Boolean, manager: PlayerManager, completion: Continuation<*>?) : this(closeErrors, controller, texture, ignoreErrors, manager)

    override suspend fun invoke(scope: CoroutineScope): Throwable? = run()

    suspend fun run(): Throwable? {
        val errors = closeErrors.toMutableList()
        try {
            controller?.dispose()?.join()
        } catch (error: Throwable) {
            errors += error
        }
        try {
            texture.release()
        } catch (error: Throwable) {
            errors += error
        }
        // When ignoreErrors is false, the first error is skipped here because it is returned. For
        // example, one close error plus a texture failure reports only the texture failure. When
        // ignoreErrors is true, every error is reported.
        for (error in errors.drop(if (!ignoreErrors) 1 else 0)) {
            manager.failures.report(error)
        }
        return errors.firstOrNull()
    }
}
