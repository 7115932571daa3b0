/*
 * Wraps a StableError as a failed outcome; equality compares the wrapped errors with null-tolerant
 * areEqual, and the hash is the error's own.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

/** Failed outcome carrying its error. */
public final class FailureResult {
  public final StableError error;

  public FailureResult(StableError error) {
    this.error = error;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof FailureResult)) {
      return false;
    }
    FailureResult that = (FailureResult) other;
    if (!Intrinsics.areEqual(this.error, that.error)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    return error.hashCode();
  }

  @Override
  public final String toString() {
    // Renders as Fail(error=...), using the error's toString.
    return "Fail(error=" + error + ")";
  }
}
