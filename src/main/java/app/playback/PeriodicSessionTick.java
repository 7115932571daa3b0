package app.playback;

/**
 * A runnable over one captured value; the kind picks the body. Kind 2 is the periodic
 * tick of a PlaybackSession, posted when playback starts and removed when it pauses: while the
 * session is active it runs the health check (which throttles itself to once a second), publishes
 * a snapshot with the current position, and posts itself again after the configured position
 * event interval.
 */
public final class PeriodicSessionTick implements Runnable {
    public final int kind;
    public final Object target;

    public PeriodicSessionTick(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Only kind 2 has a body; any other kind throws rather than silently doing nothing.
        if (this.kind != 2) {
            throw new IllegalStateException("kind " + this.kind);
        }
        PlaybackSession session = (PlaybackSession) this.target;
        // Returning without reposting is what ends the loop once the session is disposed or
        // paused.
        if (session.disposed || !session.isActive) {
            return;
        }
        session.checkHealth(false);
        session.publishSnapshot();
        // The same instance is reposted, so removing this runnable from the handler stops the
        // loop.
        session.mainHandler.postDelayed(this, session.config.positionEventIntervalMs);
    }
}
