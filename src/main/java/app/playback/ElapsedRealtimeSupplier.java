/*
 * Zero-argument function that reads SystemClock.elapsedRealtime each time it is invoked.
 */
package app.playback;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * Same elapsedRealtime reference as SessionTrackerClock under a separate shared instance.
 */
public final class ElapsedRealtimeSupplier extends FunctionReferenceImpl implements Function0 {
    /**
     * Arity 0 and the JVM signature elapsedRealtime()J describe the referenced static method,
     * which takes nothing and returns a long.
     */
    public static final ElapsedRealtimeSupplier ELAPSED_REALTIME_SUPPLIER = new ElapsedRealtimeSupplier(
            0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

    @Override
    public final Object invoke() {
        // Boxed to a Long, since Function0 returns Object.
        return SystemClock.elapsedRealtime();
    }

    public ElapsedRealtimeSupplier(int arity, Class<?> owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
