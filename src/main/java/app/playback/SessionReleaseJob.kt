package app.playback

import app.diagnostics.ErrorLogger

internal suspend fun sessionReleaseJob(session: LicenseSession, self: PlaybackSession2) {
    try {
        session.getStatus()()
    } catch (e: Throwable) {
        ErrorLogger(21).log(e, null)
        throw e
    } finally {
        // Runs whether the status call returns or throws.
        self.observers.remove(session)
    }
}
