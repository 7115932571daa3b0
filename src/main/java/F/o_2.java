package F;

/**
 * R8 merged holder. Kind 0 is PlaybackSession's stall watchdog: the token of the armed timeout
 * ({@link #a_3}), the scheduler that runs it ({@link #b}, a SessionCallback) and the phase it
 * watches ({@link #c}, a PlaybackEvent, null while disarmed).
 */
public final class o_2 {
    public final int kind;
    public long a_3;
    public Object b;
    public Object c;

    public o_2(int kind) {
        this.kind = kind;
    }

    /** Disarms the watchdog: a timeout task already scheduled finds its token stale. */
    public final void b() {
        this.a_3 += 1L;
        this.c = null;
    }
}
