/*
 * An immutable reply to a load, carrying an optional load request id, the session id and an
 * optional protected-surface message, with a three-element list form for the channel and equals,
 * hashCode and toString over all three fields.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import util.MessageUtils;

public final class LoadReply {
  public final String loadRequestId;
  public final String sessionId;
  public final AndroidProtectedSurfaceMessage protectedSurface;

  public LoadReply(
      String loadRequestId,
      String sessionId,
      AndroidProtectedSurfaceMessage protectedSurface
  ) {
    // Only sessionId is required; a null loadRequestId or protectedSurface is stored as given.
    Intrinsics.checkNotNullParameter(sessionId, "sessionId");
    this.loadRequestId = loadRequestId;
    this.sessionId = sessionId;
    this.protectedSurface = protectedSurface;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !LoadReply.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    LoadReply rhs = (LoadReply) other;
    return MessageUtils.equal(loadRequestId, rhs.loadRequestId) &&
        MessageUtils.equal(sessionId, rhs.sessionId) &&
        MessageUtils.equal(protectedSurface, rhs.protectedSurface);
  }

  @Override
  public int hashCode() {
    int result = LoadReply.class.hashCode() * 31;
    // Both strings mix through mixString with multiplier 31 before protectedSurface's hash is
    // added, all seeded from the Class object's identity hash.
    result = MessageUtils.mixString(result, 31, loadRequestId);
    result = MessageUtils.mixString(result, 31, sessionId);
    return MessageUtils.hash(protectedSurface) + result;
  }

  @Override
  public String toString() {
    return "AndroidLoadReply("
        + "loadRequestId=" + loadRequestId
        + ", sessionId=" + sessionId
        + ", protectedSurface=" + protectedSurface
        + ")";
  }

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.loadRequestId, this.sessionId, this.protectedSurface);
  }

  public static LoadReply fromList(List<Object> list) {
    // Positions match toList directly: 0 is loadRequestId, 1 is sessionId and 2 is
    // protectedSurface. A null at index 1 fails the constructor's check.
    return new LoadReply((String) list.get(0), (String) list.get(1), (AndroidProtectedSurfaceMessage) list.get(2));
  }
}
