package app.android.protocol;

import kotlin.jvm.internal.Intrinsics;
import hashing.HashCombiner;
import objects.Equality;

/**
 * Event reporting an engine switch for a session. Only sessionId is required. Either engine may be
 * null.
 */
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
    // The only null check. revision, sequence and occurredAtMs are primitives, so they can never
    // be null. previousEngine and engine are left unchecked.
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
    if (other == null || !EngineChangedMessage.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    EngineChangedMessage rhs = (EngineChangedMessage) other;
    // Every field takes part, including occurredAtMs. Two events that differ only in timestamp are
    // therefore not equal.
    return Equality.equal(sessionId, rhs.sessionId) &&
        Equality.equal(revision, rhs.revision) &&
        Equality.equal(sequence, rhs.sequence) &&
        Equality.equal(occurredAtMs, rhs.occurredAtMs) &&
        Equality.equal(previousEngine, rhs.previousEngine) &&
        Equality.equal(engine, rhs.engine);
  }

  @Override
  public int hashCode() {
    // Fields are folded in declaration order, multiplying by 31 after each one. Keep this order in
    // step with the fields used by equals.
    int result = EngineChangedMessage.class.hashCode() * 31;
    result = HashCombiner.mixString(result, 31, sessionId);
    result = HashCombiner.mixLong(revision, result, 31);
    result = HashCombiner.mixLong(sequence, result, 31);
    result = HashCombiner.mixLong(occurredAtMs, result, 31);
    result = (Equality.hash(previousEngine) + result) * 31;
    return Equality.hash(engine) + result;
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
}
