/*
 * Value type for a classified failure; kind, code and message are required, and equality and
 * hashing cover all five fields.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

/** Classified failure with a code, a user-facing message, an optional HTTP status and retry hint. */
public final class FailureDescription {
  public final ErrorKind kind;
  public final String code;
  public final String message;
  public final Integer httpStatus;
  public final boolean retryable;

  /**
   * Takes code, message and retry flag from the kind's own wireCode, message and retryable; bit 8
   * of mask drops httpStatus, so 30 yields null while 22 keeps the value given.
   */
  public FailureDescription(ErrorKind kind, Integer httpStatus, int mask) {
    this(kind, kind.wireCode, kind.message, (mask & 8) != 0 ? null : httpStatus, kind.retryable);
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof FailureDescription)) {
      return false;
    }
    FailureDescription that = (FailureDescription) other;
    if (kind != that.kind) {
      return false;
    }
    if (!Intrinsics.areEqual(code, that.code)) {
      return false;
    }
    if (!Intrinsics.areEqual(message, that.message)) {
      return false;
    }
    if (!Intrinsics.areEqual(httpStatus, that.httpStatus)) {
      return false;
    }
    return retryable == that.retryable;
  }

  @Override
  public final int hashCode() {
    // Hashes fields in declaration order with the multiply-by-31 scheme; only httpStatus may be
    // null, and it then contributes 0.
    int partial = ((kind.hashCode() * 31 + code.hashCode()) * 31 + message.hashCode()) * 31;
    Integer status = this.httpStatus;
    int result = (partial + (status == null ? 0 : status.hashCode())) * 31;
    return Boolean.hashCode(retryable) + result;
  }

  @Override
  public final String toString() {
    return "YlFailureDescription(kind=" + kind + ", code=" + code + ", message=" + message + ", httpStatus="
        + httpStatus + ", retryable=" + retryable + ")";
  }

  /**
   * Rejects a null kind, code or message; httpStatus may be null.
   */
  public FailureDescription(ErrorKind kind, String code, String message, Integer httpStatus,
      boolean retryable) {
    Intrinsics.checkNotNullParameter(kind, "kind");
    Intrinsics.checkNotNullParameter(code, "code");
    Intrinsics.checkNotNullParameter(message, "message");
    this.kind = kind;
    this.code = code;
    this.message = message;
    this.httpStatus = httpStatus;
    this.retryable = retryable;
  }
}
