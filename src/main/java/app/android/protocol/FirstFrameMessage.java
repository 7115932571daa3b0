/*
 * An immutable event record keyed by session id, with revision, sequence and occurredAtMs values
 * and a four-element positional list form for the channel.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import util.MessageUtils;

public final class FirstFrameMessage {
  public final String sessionId;
  public final long revision;
  public final long sequence;
  public final long occurredAtMs;

  /**
   * The constructor takes sessionId last, unlike the field order and list order, where it comes
   * first.
   */
  public FirstFrameMessage(long revision, long sequence, long occurredAtMs, String sessionId) {
    // sessionId must be non-null; the three longs have no range checks.
    Intrinsics.checkNotNullParameter(sessionId, "sessionId");
    this.sessionId = sessionId;
    this.revision = revision;
    this.sequence = sequence;
    this.occurredAtMs = occurredAtMs;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !FirstFrameMessage.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    FirstFrameMessage rhs = (FirstFrameMessage) other;
    return MessageUtils.equal(sessionId, rhs.sessionId) &&
        MessageUtils.equal(revision, rhs.revision) &&
        MessageUtils.equal(sequence, rhs.sequence) &&
        MessageUtils.equal(occurredAtMs, rhs.occurredAtMs);
  }

  @Override
  public int hashCode() {
    int result = FirstFrameMessage.class.hashCode() * 31;
    result = MessageUtils.mixString(result, 31, sessionId);
    result = MessageUtils.mixLong(revision, result, 31);
    result = MessageUtils.mixLong(sequence, result, 31);
    return MessageUtils.hash(occurredAtMs) + result;
  }

  @Override
  public String toString() {
    return "AndroidFirstFrameMessage("
        + "sessionId=" + sessionId
        + ", revision=" + revision
        + ", sequence=" + sequence
        + ", occurredAtMs=" + occurredAtMs
        + ")";
  }

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.sessionId, this.revision, this.sequence, this.occurredAtMs);
  }

  public static FirstFrameMessage fromList(List<Object> list) {
    // Reorders by position: list index 0 (the id) goes to the last argument, and indices 1 to 3 go
    // to revision, sequence and occurredAtMs. For example, ["s1", 4, 9, 1000] yields sessionId s1,
    // revision 4, sequence 9 and occurredAtMs 1000.
    return new FirstFrameMessage(PigeonCodec.toLong(list.get(1)), PigeonCodec.toLong(list.get(2)), PigeonCodec.toLong(list.get(3)), (String) list.get(0));
  }
}
