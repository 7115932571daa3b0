package app.android.protocol;

import hashing.HashCombiner;
import objects.Equality;

/**
 * Reply to LivePlaybackModeCommand. committedRevision is the revision the mode change produced.
 */
public final class LivePlaybackModeReply {
  public final String sessionId;
  public final long requestId;
  public final long committedRevision;

  /**
   * Arguments come in a different order from the fields, and sessionId comes last. It is not
   * null-checked.
   */
  public LivePlaybackModeReply(long requestId, long committedRevision, String sessionId) {
    this.sessionId = sessionId;
    this.requestId = requestId;
    this.committedRevision = committedRevision;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !LivePlaybackModeReply.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    LivePlaybackModeReply rhs = (LivePlaybackModeReply) other;
    // Both numeric ids take part in equality, so replies for the same request that carry different
    // revisions compare unequal.
    return Equality.equal(sessionId, rhs.sessionId) &&
        Equality.equal(requestId, rhs.requestId) &&
        Equality.equal(committedRevision, rhs.committedRevision);
  }

  @Override
  public int hashCode() {
    int result = LivePlaybackModeReply.class.hashCode() * 31;
    result = HashCombiner.mixString(result, 31, sessionId);
    result = HashCombiner.mixLong(requestId, result, 31);
    return Equality.hash(committedRevision) + result;
  }

  @Override
  public String toString() {
    return "AndroidLivePlaybackModeReply("
        + "sessionId=" + sessionId
        + ", requestId=" + requestId
        + ", committedRevision=" + committedRevision
        + ")";
  }
}
