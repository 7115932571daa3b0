package app.playback;

import android.os.SystemClock;

/** Function reference to {@link SystemClock#elapsedRealtime()}. */
public final class ElapsedRealtimeClock extends N2.h_2 implements M2.a_2 {
  /**
   * Shared instance; the reflective metadata describes the static elapsedRealtime method, which
   * returns a long.
   */
  public static final ElapsedRealtimeClock INSTANCE =
      new ElapsedRealtimeClock(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J", 0);

  /**
   * Returns boxed milliseconds since boot, which keep counting during sleep and do not follow
   * wall-clock changes.
   */
  @Override
  public final Object a() {
    return SystemClock.elapsedRealtime();
  }

  public ElapsedRealtimeClock(int arity, Class owner, String name, String signature, int flags) {
    super(arity, owner, name, signature, flags);
  }
}
