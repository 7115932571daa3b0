/*
 * An immutable value record of one engine change for a session, holding the session id, revision,
 * sequence, timestamp and the engine before and after. toList flattens it into a six-element list
 * in field order, and fromList rebuilds it by position, so the two must change together. equals,
 * hashCode and toString cover the same six fields.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import util.MessageUtils;

public final class EngineChangedMessage {
  public final String sessionId;
  public final long revision;
  public final long sequence;
  public final long occurredAtMs;
  public final EngineKind previousEngine;
  public final EngineKind engine;

  public EngineChangedMessage(
      String sessionId,
      long revision,
      long sequence,
      long occurredAtMs,
      EngineKind previousEngine,
      EngineKind engine
  ) {
    // Only sessionId is null-checked; previousEngine and engine may be null.
    Intrinsics.checkNotNullParameter(sessionId, "sessionId");
    this.sessionId = sessionId;
    this.revision = revision;
    this.sequence = sequence;
    this.occurredAtMs = occurredAtMs;
    this.previousEngine = previousEngine;
    this.engine = engine;
  }

  @Override
  public boolean equals(Object other) {
    // The exact class must match, so no other type compares equal even with the same field values.
    if (other == null || !EngineChangedMessage.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    EngineChangedMessage rhs = (EngineChangedMessage) other;
    return MessageUtils.equal(sessionId, rhs.sessionId) &&
        MessageUtils.equal(revision, rhs.revision) &&
        MessageUtils.equal(sequence, rhs.sequence) &&
        MessageUtils.equal(occurredAtMs, rhs.occurredAtMs) &&
        MessageUtils.equal(previousEngine, rhs.previousEngine) &&
        MessageUtils.equal(engine, rhs.engine);
  }

  @Override
  public int hashCode() {
    // The seed is the Class object's identity hash, so the value can differ between processes and
    // should not be persisted.
    int result = EngineChangedMessage.class.hashCode() * 31;
    result = MessageUtils.mixString(result, 31, sessionId);
    result = MessageUtils.mixLong(revision, result, 31);
    result = MessageUtils.mixLong(sequence, result, 31);
    result = MessageUtils.mixLong(occurredAtMs, result, 31);
    result = (MessageUtils.hash(previousEngine) + result) * 31;
    return MessageUtils.hash(engine) + result;
  }

  @Override
  public String toString() {
    return "AndroidEngineChangedMessage("
        + "sessionId=" + sessionId
        + ", revision=" + revision
        + ", sequence=" + sequence
        + ", occurredAtMs=" + occurredAtMs
        + ", previousEngine=" + previousEngine
        + ", engine=" + engine
        + ")";
  }

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.sessionId, this.revision, this.sequence, this.occurredAtMs, this.previousEngine, this.engine);
  }

  public static EngineChangedMessage fromList(List<Object> list) {
    // Indices must match toList: 0 is the id, 1 to 3 are the three longs passed through
    // PigeonCodec.toLong, and 4 and 5 are the engines cast directly.
    return new EngineChangedMessage((String) list.get(0), PigeonCodec.toLong(list.get(1)), PigeonCodec.toLong(list.get(2)), PigeonCodec.toLong(list.get(3)), (EngineKind) list.get(4), (EngineKind) list.get(5));
  }
}
