package app.android.protocol;

import kotlin.jvm.internal.Intrinsics;
import hashing.HashCombiner;
import objects.Equality;

/**
 * Marks when the first frame was rendered for a session. Note the constructor takes sessionId
 * last, which differs from the field order.
 */
public final class FirstFrameMessage {
  public final String sessionId;
  public final long revision;
  public final long sequence;
  public final long occurredAtMs;

  public FirstFrameMessage(long revision, long sequence, long occurredAtMs, String sessionId) {
    // sessionId is required; the three numeric fields are primitives and so are always present.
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
    // The timestamp takes part in equality, so two reports that differ only in timing compare
    // unequal.
    return Equality.equal(sessionId, rhs.sessionId) &&
        Equality.equal(revision, rhs.revision) &&
        Equality.equal(sequence, rhs.sequence) &&
        Equality.equal(occurredAtMs, rhs.occurredAtMs);
  }

  @Override
  public int hashCode() {
    int result = FirstFrameMessage.class.hashCode() * 31;
    result = HashCombiner.mixString(result, 31, sessionId);
    result = HashCombiner.mixLong(revision, result, 31);
    result = HashCombiner.mixLong(sequence, result, 31);
    return Equality.hash(occurredAtMs) + result;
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
}
