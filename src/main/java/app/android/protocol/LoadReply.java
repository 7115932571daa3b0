package app.android.protocol;

import kotlin.jvm.internal.Intrinsics;
import hashing.HashCombiner;
import objects.Equality;

/**
 * Reply to a load request. sessionId is required. loadRequestId and protectedSurface may be null.
 */
public final class LoadReply {
  public final String loadRequestId;
  public final String sessionId;
  public final AndroidProtectedSurfaceMessage protectedSurface;

  public LoadReply(
      String loadRequestId,
      String sessionId,
      AndroidProtectedSurfaceMessage protectedSurface
  ) {
    // Only sessionId is validated; loadRequestId is not checked for null.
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
    return Equality.equal(loadRequestId, rhs.loadRequestId) &&
        Equality.equal(sessionId, rhs.sessionId) &&
        Equality.equal(protectedSurface, rhs.protectedSurface);
  }

  @Override
  public int hashCode() {
    // The seed is followed by both ids and then the surface, in the same order equals compares
    // them.
    int result = LoadReply.class.hashCode() * 31;
    result = HashCombiner.mixString(result, 31, loadRequestId);
    result = HashCombiner.mixString(result, 31, sessionId);
    return Equality.hash(protectedSurface) + result;
  }

  @Override
  public String toString() {
    return "AndroidLoadReply("
        + "loadRequestId=" + loadRequestId
        + ", sessionId=" + sessionId
        + ", protectedSurface=" + protectedSurface
        + ")";
  }
}
