package app.playback;

import app.android.protocol.Metrics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Callbacks over a PlaybackSession; the kind picks the role. Kind 0 is the HTTP data
 * path's network-failure hook (MediaHttpClient.failureHook, called with the IOException and the HTTP
 * status of the response whose body failed, on the loading thread). Kind 1 is the stall
 * watchdog's scheduler: it runs a timeout task on the session's main handler after a delay.
 */
public final class SessionCallback implements Function2 {
    public final PlaybackSession session;
    public final int kind;

    public SessionCallback(PlaybackSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    /** Runs task on the session's main handler after delayMs. */
    public final void schedule(long delayMs, Function0 task) {
        // The delay goes to postDelayed unchanged. A zero or negative delay runs the task on the
        // next pass of the main looper.
        this.session.mainHandler.postDelayed(task::invoke, delayMs);
    }

    /**
     * Kind 0: a failed body read re-requests the media (or fails the load), so it is counted as a
     * network reconnect of the session, in reconnectCount and in the metrics' reconnect count, as
     * reportReconnect counts one. It runs on the main handler, where the session's state lives, and
     * is dropped once the session is disposed. No retry event is sent: the body source decides on
     * the retry after this call. (The body of this hook is not in the code; this is a guess.)
     */
    @Override
    public final Object invoke(Object error, Object httpCode) {
        PlaybackSession session = this.session;
        // The work is posted because the hook is called on the loading thread. The disposed check
        // runs when the post runs, so a hook posted just before dispose still changes nothing.
        session.mainHandler.post(() -> {
            if (session.disposed) {
                return;
            }
            session.reconnectCount++;
            SessionStatsOrDecoderList stats = session.statsCollector;
            Metrics metrics = (Metrics) stats.metrics;
            Long reconnects = metrics.reconnectCount;
            // A null reconnect count is taken as 0, so the first reconnect stores 1 and the third
            // stores 3.
            stats.metrics = Metrics.copy(metrics, null, null, null, null, null, null, null, null, null,
                    (reconnects != null ? reconnects.longValue() : 0L) + 1L, null, null, 7167);
        });
        return Unit.INSTANCE;
    }
}
