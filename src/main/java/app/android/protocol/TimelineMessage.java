package app.android.protocol;

import hashing.HashCombiner;
import objects.Equality;

/**
 * Immutable timeline snapshot. The nullable boxed fields (durationMs, isAtLiveEdge, liveOffsetMs,
 * dvrWindow) are how "unknown" or "not applicable" is carried, separate from a zero value.
 */
public final class TimelineMessage {
  public final long positionMs;
  public final Long durationMs;
  public final long bufferedPositionMs;
  public final boolean isSeekable;
  public final boolean isLive;
  public final Boolean isAtLiveEdge;
  public final Long liveOffsetMs;
  public final DvrWindow dvrWindow;

  public TimelineMessage(
      long positionMs,
      Long durationMs,
      long bufferedPositionMs,
      boolean isSeekable,
      boolean isLive,
      Boolean isAtLiveEdge,
      Long liveOffsetMs,
      DvrWindow dvrWindow
  ) {
    this.positionMs = positionMs;
    this.durationMs = durationMs;
    this.bufferedPositionMs = bufferedPositionMs;
    this.isSeekable = isSeekable;
    this.isLive = isLive;
    this.isAtLiveEdge = isAtLiveEdge;
    this.liveOffsetMs = liveOffsetMs;
    this.dvrWindow = dvrWindow;
  }

  // Bits set in parameterMask replace the matching arguments with null.
  public TimelineMessage(
      long positionMs,
      Long durationMs,
      long bufferedPositionMs,
      boolean isSeekable,
      boolean isLive,
      Boolean isAtLiveEdge,
      int parameterMask
  ) {
    // Mask bit 2 clears durationMs and bit 32 clears isAtLiveEdge; no other bit has any effect
    // here. liveOffsetMs and dvrWindow are always null on this path. For example, mask 34 clears
    // both fields.
    this(
        positionMs,
        ((parameterMask & 2) != 0) ? null : durationMs,
        bufferedPositionMs,
        isSeekable,
        isLive,
        ((parameterMask & 32) != 0) ? null : isAtLiveEdge,
        null,
        null
    );
  }

  @Override
  public boolean equals(Object other) {
    // The exact class has to match, so a subclass or proxy is never equal. This check runs before
    // the identity check, so a null argument returns false before anything else is compared.
    if (other == null || !TimelineMessage.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    TimelineMessage rhs = (TimelineMessage) other;
    return Equality.equal(positionMs, rhs.positionMs) &&
        Equality.equal(durationMs, rhs.durationMs) &&
        Equality.equal(bufferedPositionMs, rhs.bufferedPositionMs) &&
        Equality.equal(isSeekable, rhs.isSeekable) &&
        Equality.equal(isLive, rhs.isLive) &&
        Equality.equal(isAtLiveEdge, rhs.isAtLiveEdge) &&
        Equality.equal(liveOffsetMs, rhs.liveOffsetMs) &&
        Equality.equal(dvrWindow, rhs.dvrWindow);
  }

  @Override
  public int hashCode() {
    // Seeding with the class hash makes different message types that hold the same field values
    // hash differently. Each step multiplies by 31, so changing the field order changes the hash.
    int result = TimelineMessage.class.hashCode() * 31;
    result = HashCombiner.mixLong(positionMs, result, 31);
    result = HashCombiner.mixObject(durationMs, result, 31);
    result = HashCombiner.mixLong(bufferedPositionMs, result, 31);
    result = HashCombiner.mixBoolean(result, 31, isSeekable);
    result = HashCombiner.mixBoolean(result, 31, isLive);
    result = (Equality.hash(isAtLiveEdge) + result) * 31;
    result = HashCombiner.mixObject(liveOffsetMs, result, 31);
    return Equality.hash(dvrWindow) + result;
  }

  @Override
  public String toString() {
    return "AndroidTimelineMessage("
        + "positionMs=" + positionMs
        + ", durationMs=" + durationMs
        + ", bufferedPositionMs=" + bufferedPositionMs
        + ", isSeekable=" + isSeekable
        + ", isLive=" + isLive
        + ", isAtLiveEdge=" + isAtLiveEdge
        + ", liveOffsetMs=" + liveOffsetMs
        + ", dvrWindow=" + dvrWindow
        + ")";
  }
}
