package N;

/**
 * R8 merged holder (the app's own class). Kind 7 is PlaybackSession's health-check state:
 * {@link #l} unhealthy windows in a row, {@link #m} when the last downgrade was made, {@link #n}
 * when the last jump to the live edge was made (elapsed realtime, null until one happens).
 */
public final class p_2 {
    /** Minimum time between two downgrades; the code gives no figure, one 30 s health window is assumed. */
    public static final long DOWNGRADE_COOLDOWN_MS = 30000L;

    public final int kind;
    public int l;
    public Object m;
    public Object n;

    public p_2(int kind, byte unused) {
        this.kind = kind;
    }

    /** Whether a downgrade may be made at now: none yet, or the last is a cooldown ago. */
    public final boolean h(long now) {
        Long lastDowngrade = (Long) this.m;
        return lastDowngrade == null || now - lastDowngrade.longValue() >= DOWNGRADE_COOLDOWN_MS;
    }
}
