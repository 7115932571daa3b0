package app.android.protocol;

import kotlin.jvm.internal.Intrinsics;
import hashing.HashCombiner;
import objects.Equality;

/**
 * Describes a failure. Category, code, message and scope are mandatory; diagnosticId is optional.
 */
public final class FailureMessage {
  public final ErrorCategory category;
  public final String code;
  public final String message;
  public final boolean retryable;
  public final ErrorScope scope;
  public final String diagnosticId;

  public FailureMessage(
      ErrorCategory category,
      String code,
      String message,
      boolean retryable,
      ErrorScope scope,
      String diagnosticId
  ) {
    // These checks run before any field is assigned, so a failed check leaves no partly built
    // object.
    Intrinsics.checkNotNullParameter(category, "category");
    Intrinsics.checkNotNullParameter(code, "code");
    Intrinsics.checkNotNullParameter(message, "message");
    Intrinsics.checkNotNullParameter(scope, "scope");
    this.category = category;
    this.code = code;
    this.message = message;
    this.retryable = retryable;
    this.scope = scope;
    this.diagnosticId = diagnosticId;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !FailureMessage.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    FailureMessage rhs = (FailureMessage) other;
    // retryable and diagnosticId take part in equality, so two otherwise identical failures with
    // different diagnostic ids compare unequal.
    return Equality.equal(category, rhs.category) &&
        Equality.equal(code, rhs.code) &&
        Equality.equal(message, rhs.message) &&
        Equality.equal(retryable, rhs.retryable) &&
        Equality.equal(scope, rhs.scope) &&
        Equality.equal(diagnosticId, rhs.diagnosticId);
  }

  @Override
  public int hashCode() {
    // Hash fields in the same order as equals compares them. diagnosticId is added last without a
    // final multiply.
    int result = FailureMessage.class.hashCode() * 31;
    result = (Equality.hash(category) + result) * 31;
    result = HashCombiner.mixString(result, 31, code);
    result = HashCombiner.mixString(result, 31, message);
    result = HashCombiner.mixBoolean(result, 31, retryable);
    result = (Equality.hash(scope) + result) * 31;
    return Equality.hash(diagnosticId) + result;
  }

  @Override
  public String toString() {
    return "AndroidFailureMessage("
        + "category=" + category
        + ", code=" + code
        + ", message=" + message
        + ", retryable=" + retryable
        + ", scope=" + scope
        + ", diagnosticId=" + diagnosticId
        + ")";
  }
}
