/*
 * An immutable description of a failure: category, code, message, retry flag, scope and an
 * optional diagnostic id. toList and fromList convert it to and from a six-element positional
 * list, and equals, hashCode and toString all use the same six fields.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import util.MessageUtils;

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
    // category, code, message and scope must be non-null; diagnosticId alone may be null.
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
    return MessageUtils.equal(category, rhs.category) &&
        MessageUtils.equal(code, rhs.code) &&
        MessageUtils.equal(message, rhs.message) &&
        MessageUtils.equal(retryable, rhs.retryable) &&
        MessageUtils.equal(scope, rhs.scope) &&
        MessageUtils.equal(diagnosticId, rhs.diagnosticId);
  }

  @Override
  public int hashCode() {
    // Each field folds in with multiplier 31 in toList order, and the seed is the Class object's
    // identity hash, so results vary across processes.
    int result = FailureMessage.class.hashCode() * 31;
    result = (MessageUtils.hash(category) + result) * 31;
    result = MessageUtils.mixString(result, 31, code);
    result = MessageUtils.mixString(result, 31, message);
    result = MessageUtils.mixBoolean(result, 31, retryable);
    result = (MessageUtils.hash(scope) + result) * 31;
    return MessageUtils.hash(diagnosticId) + result;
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

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.category, this.code, this.message, this.retryable, this.scope, this.diagnosticId);
  }

  public static FailureMessage fromList(List<Object> list) {
    // Index 3 is cast to Boolean and unboxed into the boolean parameter, so a null there throws
    // NullPointerException. The enum and string slots are plain casts, so a wrong type throws
    // ClassCastException. A null category, code, message or scope fails the constructor's checks.
    return new FailureMessage((ErrorCategory) list.get(0), (String) list.get(1), (String) list.get(2), ((Boolean) list.get(3)), (ErrorScope) list.get(4), (String) list.get(5));
  }
}
