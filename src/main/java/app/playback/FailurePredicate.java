/*
 * Kotlin one-argument predicate testing whether a value is a PlayerIOException; PRIMARY and
 * SECONDARY are the two shared instances.
 */
package app.playback;

import kotlin.jvm.functions.Function1;

/** Matches values that are {@link PlayerIOException}s. */
public final class FailurePredicate implements Function1 {
  public static final FailurePredicate PRIMARY = new FailurePredicate(0);
  public static final FailurePredicate SECONDARY = new FailurePredicate(1);
  public final int kind;

  public FailurePredicate(int kind) {
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object value) {
    // Both branches perform the same instanceof test, so either instance returns the same Boolean.
    switch (kind) {
      case 0:
        return value instanceof PlayerIOException;
      default:
        return value instanceof PlayerIOException;
    }
  }
}
