package app.playback

import kotlinx.coroutines.CompletableDeferred

class SessionRequestTask(
    private val owner: LicenseRequest
) {
    suspend fun run(): Any? {
        val result = owner.mutex
        result.lock()
        try {
            // Only IDLE or SUSPENDED may start a request; any other state throws SESSION_STALE.
            if (owner.state !in listOf(LicenseState.IDLE, LicenseState.SUSPENDED)) {
                throw AudioDecodeException(RtmpErrorCode.SESSION_STALE, null)
            }

            // The generation is bumped before starting, so the completion callback carries it and
            // older callbacks can be told apart.
            owner.generation += 1
            val currentGeneration = owner.generation
            owner.pendingResult = CompletableDeferred()
            owner.setState(LicenseState.REQUESTING)

            try {
                owner.resolver = owner.services.resolver
                owner.resolver.start(Runnable {
                    owner.onRequestComplete(currentGeneration)
                })
                owner.setActive(true)
            } catch (e: Exception) {
                owner.fail(LicenseRequest.toFailure(e))
            }

            return owner.pendingResult
        } finally {
            result.unlock(null)
        }
    }
}
