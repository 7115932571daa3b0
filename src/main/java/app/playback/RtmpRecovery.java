package app.playback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Reconnect budget of an RTMP session, shared across its reloads: at most three recoveries, and a
 * counter that tags each reload so events of an older one are recognised as stale.
 */
public final class RtmpRecovery {
    public final boolean enabled;
    /**
     * Raised by callers; canRecover only reads it.
     */
    public int attempts;
    public long sessionCounter;

    public RtmpRecovery(boolean enabled) {
        this.enabled = enabled;
    }

    /** A retryable failure may be recovered while recovery is enabled and fewer than three were made. */
    public final boolean canRecover(ErrorKind kind, boolean retryable) {
        Intrinsics.checkNotNullParameter(kind, "kind");
        // Example: at 2 attempts one more is allowed, at 3 none; kind does not affect the result.
        return enabled && retryable && attempts < 3;
    }
}
