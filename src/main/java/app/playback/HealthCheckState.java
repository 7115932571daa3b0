package app.playback;

/**
 * PlaybackSession's health-check state (kind 7): {@link #unhealthyWindows} unhealthy windows in a
 * row, {@link #lastDowngradeAt} when the last downgrade was made, {@link #lastLiveJumpAt}
 * when the last jump to the live edge was made (elapsed realtime, null until one happens).
 */
public final class HealthCheckState {
    /** Minimum time between two downgrades; the code gives no figure, one 30 s health window is assumed. */
    public static final long DOWNGRADE_COOLDOWN_MS = 30000L;

    public final int kind;
    public int unhealthyWindows;
    public Object lastDowngradeAt;
    public Object lastLiveJumpAt;

    /**
     * The byte argument is ignored. The counter starts at zero, and both timestamps start null.
     */
    public HealthCheckState(int kind, byte unused) {
        this.kind = kind;
    }

    /** Whether a downgrade may be made at now: none yet, or the last is a cooldown ago. */
    public final boolean mayDowngrade(long now) {
        Long lastDowngrade = (Long) this.lastDowngradeAt;
        // For example, with the last downgrade at 100000, a check at 129999 is refused and one at
        // 130000 is allowed.
        return lastDowngrade == null || now - lastDowngrade.longValue() >= DOWNGRADE_COOLDOWN_MS;
    }
}
