/*
 * An immutable reply holding a session id, the request id it answers and a committed revision,
 * with a three-element positional list form for the channel.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class LivePlaybackModeReply {
  public final String sessionId;
  public final long requestId;
  public final long committedRevision;

  /**
   * The argument order differs from the field and list order: the two longs come first and
   * sessionId last. sessionId is not null-checked.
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
    return MessageUtils.equal(sessionId, rhs.sessionId) &&
        MessageUtils.equal(requestId, rhs.requestId) &&
        MessageUtils.equal(committedRevision, rhs.committedRevision);
  }

  @Override
  public int hashCode() {
    // Seeded with the Class object's identity hash; sessionId and requestId are then mixed with
    // multiplier 31 before committedRevision is added last.
    int result = LivePlaybackModeReply.class.hashCode() * 31;
    result = MessageUtils.mixString(result, 31, sessionId);
    result = MessageUtils.mixLong(requestId, result, 31);
    return MessageUtils.hash(committedRevision) + result;
  }

  @Override
  public String toString() {
    return "AndroidLivePlaybackModeReply("
        + "sessionId=" + sessionId
        + ", requestId=" + requestId
        + ", committedRevision=" + committedRevision
        + ")";
  }

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.sessionId, this.requestId, this.committedRevision);
  }

  public static LivePlaybackModeReply fromList(List<Object> list) {
    // Maps list index 0 to the last argument and indices 1 and 2 to the two longs. For example,
    // ["s", 7, 12] gives requestId 7, committedRevision 12 and sessionId s.
    return new LivePlaybackModeReply(PigeonCodec.toLong(list.get(1)), PigeonCodec.toLong(list.get(2)), (String) list.get(0));
  }
}
