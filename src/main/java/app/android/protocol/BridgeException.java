/*
 * An unchecked exception that carries a required error code, an optional message and arbitrary
 * details.
 */
package app.android.protocol;

import kotlin.jvm.internal.Intrinsics;

public final class BridgeException extends RuntimeException {
  public final String code;
  public final String message;
  public final Object details;

  public BridgeException(String code, String message, Object details) {
    // The superclass gets no message, so getMessage is overridden to return the stored one
    // instead.
    super();
    Intrinsics.checkNotNullParameter(code, "code");
    this.code = code;
    this.message = message;
    this.details = details;
  }

  @Override
  public String getMessage() {
    return message;
  }
}
