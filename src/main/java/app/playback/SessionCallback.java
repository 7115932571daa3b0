package app.playback;

import kotlin.jvm.functions.Function0;

/**
 * R8 merged callbacks over a PlaybackSession; the kind picks the role. Kind 1 is the stall
 * watchdog's scheduler: it runs a timeout task on the session's main handler after a delay.
 */
public final class SessionCallback {
    public final PlaybackSession session;
    public final int kind;

    public SessionCallback(PlaybackSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    /** Runs task on the session's main handler after delayMs. */
    public final void schedule(long delayMs, Function0 task) {
        this.session.mainHandler.postDelayed(task::invoke, delayMs);
    }
}
