package app.playback

import app.android.protocol.Metrics
import app.android.protocol.TimelineMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Sends a tick to the session listener once per second until the scope ends or the session is closed. */
internal class PositionReporter(
    private val session: DualSpeed,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Both conditions are checked once per iteration, so one more tick can follow a close that
        // happens during the delay.
        while (scope.isActive && !session.closed) {
            session.listener?.let { l ->
                l(
                    session.sessionId,
                    Tick(
                        timeline = TimelineMessage(),
                        metrics = Metrics(
                            frameCount = session.playbackState?.let { it.counter.get() },
                        ),
                    ),
                )
            }
            // delay is cancellable, so cancelling the scope also ends the wait between ticks.
            delay(1000)
        }
    }
}
