package app.playback

import kotlinx.coroutines.withContext

/** Runs one source request on the source's dispatcher. */
class TitleLoader(
    private val source: DrmSession2,
    private val request: SessionIdentity,
) {
    suspend operator fun invoke(intent: SourceIntent): Any {
        val name = request.name
        // The license request runs on the source's own dispatcher, not the caller's.
        return withContext(source.dispatcher) {
            source.acquireLicense(intent, name)
        }
    }
}
