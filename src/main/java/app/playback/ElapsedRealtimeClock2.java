package app.playback;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Function reference to SystemClock.elapsedRealtime, which is monotonic milliseconds since boot
 * and includes deep sleep. One shared instance.
 */
public final class ElapsedRealtimeClock2 extends FunctionReferenceImpl implements Function0 {
    public static final ElapsedRealtimeClock2 ELAPSED_REALTIME_CLOCK = new ElapsedRealtimeClock2(
            0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    @Override
    public final Object invoke() {
        return SystemClock.elapsedRealtime();
    }

    public ElapsedRealtimeClock2(int arity, Class<?> owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
