/*
 * Waits for the engine's disposal, describes and rethrows any failure, and removes the engine from
 * the controller's list in every case.
 */
package app.playback

import app.android.errors.ThrowableDescriber

internal suspend fun sessionReleaseJob(engine: PlayerEngine, controller: PlayerController) {
    try {
        engine.dispose().join()
    } catch (e: Throwable) {
        ThrowableDescriber(21).describe(e, null)
        throw e
    } finally {
        controller.engines.remove(engine)
    }
}
