package app.playback;

/**
 * PlaybackSession's stall watchdog (kind 0): the token of the armed timeout
 * ({@link #token}), the scheduler that runs it ({@link #scheduler}, a SessionCallback) and the phase it
 * watches ({@link #phase}, a PlaybackEvent, null while disarmed).
 */
public final class StallWatchdog {
    public final int kind;
    public long token;
    public Object scheduler;
    public Object phase;

    public StallWatchdog(int kind) {
        this.kind = kind;
    }

    /** Disarms the watchdog: a timeout task already scheduled finds its token stale. */
    public final void disarm() {
        // Each disarm yields a new token. For example, a timeout armed with token 4 now sees 5 and
        // finds itself stale.
        this.token += 1L;
        this.phase = null;
    }
}
