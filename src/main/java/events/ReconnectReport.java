package events;

import app.playback.PlaybackSession;

/**
 * Runnable over a PlaybackSession, with a kind; only kind 1 is built (HandlerPoster kind 0):
 * on the main handler, the session reports the retry it was told of (attempt, delay in ms, and
 * the elapsed-realtime clock when it was scheduled).
 */
public final class ReconnectReport implements Runnable {
    public final PlaybackSession session;
    public final int attempt;
    public final long delayMs;
    public final long timestamp;
    public final int kind;

    public ReconnectReport(PlaybackSession session, int attempt, long delayMs, long timestamp, int kind) {
        this.session = session;
        this.attempt = attempt;
        this.delayMs = delayMs;
        this.timestamp = timestamp;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The values are those captured when the retry was scheduled, so a late run still reports
        // the original attempt and timing.
        this.session.reportReconnect(this.attempt, this.delayMs, this.timestamp);
    }
}
