package app.playback

import app.android.protocol.Metrics
import app.android.protocol.TimelineMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.coroutines.Continuation

/** Sends a tick to the session listener once per second until the scope ends or the session is closed. */
internal class PositionReporter(
    private val session: FfmpegPlayer,
) : suspend (CoroutineScope) -> Unit {
    // The Java launch site (SourceLoader) passes the lambda's completion, which is not kept.
    constructor(session: FfmpegPlayer, completion: Continuation<*>?) : this(session)

    override suspend operator fun invoke(scope: CoroutineScope) {
        // Both conditions are checked once per iteration, so one more tick can follow a close that
        // happens during the delay.
        while (scope.isActive && !session.released) {
            session.listener?.let { l ->
                l(
                    session.identity,
                    Tick(
                        TimelineMessage(0L, null, 0L, false, false, null, 34),
                        Metrics(
                            bytesRead = session.chunkWriter?.let { it.counter.get() },
                        ),
                    ),
                )
            }
            // delay is cancellable, so cancelling the scope also ends the wait between ticks.
            delay(1000)
        }
    }
}
