package app.playback

import app.android.errors.ThrowableDescriber

internal suspend fun sessionReleaseJob(session: PlayerEngine, self: PlayerController) {
    try {
        session.getStatus().join()
    } catch (e: Throwable) {
        ThrowableDescriber(21).describe(e, null)
        throw e
    } finally {
        // Runs whether the status call returns or throws.
        self.engines.remove(session)
    }
}
