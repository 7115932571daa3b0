package app.playback;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to SystemClock.elapsedRealtime, which is monotonic milliseconds since boot
 * and includes deep sleep. One shared instance, the clock of PlayerController's SessionTracker.
 */
public final class SessionTrackerClock extends FunctionReferenceImpl implements Function0 {
    public static final SessionTrackerClock ELAPSED_REALTIME_CLOCK = new SessionTrackerClock(
            0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    @Override
    public final Object invoke() {
        // Wall-clock changes do not move this value, so the difference between two readings stays
        // a true interval.
        return SystemClock.elapsedRealtime();
    }

    /**
     * The arity 0, the owner class, the name and the "elapsedRealtime()J" signature describe the
     * referenced method and must all match it.
     */
    public SessionTrackerClock(int arity, Class<?> owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
