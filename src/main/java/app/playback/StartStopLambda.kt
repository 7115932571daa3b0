package app.playback

import kotlin.coroutines.Continuation

internal class StartStopLambda(
    private val owner: Media3Engine,
    // A completion slot that nothing reads; callers pass null.
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Unit>?,
    private val mode: Int,
) : suspend () -> Any? {
    // Mode 0 starts and returns the result; any other mode stops.
    override suspend fun invoke(): Any? {
        // Stopping always yields Unit, whatever the handler call returns.
        return when (mode) {
            0 -> owner.executeOnSession { it.play() }
            else -> {
                owner.executeOnSession { it.stop() }
                Unit
            }
        }
    }
}
