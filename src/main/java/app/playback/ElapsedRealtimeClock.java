/*
 * Exposes SystemClock.elapsedRealtime as a Kotlin zero-argument function, so code that takes a
 * Function0 clock reads milliseconds since boot, boxed as a Long.
 */
package app.playback;

import android.os.SystemClock;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

/** Function reference to {@link SystemClock#elapsedRealtime()}. */
public final class ElapsedRealtimeClock extends FunctionReferenceImpl implements Function0 {
  /**
   * Shared instance; the descriptor elapsedRealtime()J names a no-argument method returning long.
   */
  public static final ElapsedRealtimeClock INSTANCE =
      new ElapsedRealtimeClock(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

  @Override
  public final Object invoke() {
    return SystemClock.elapsedRealtime();
  }

  public ElapsedRealtimeClock(int arity, Class owner, String name, String signature, int flags) {
    super(arity, owner, name, signature, flags);
  }
}
