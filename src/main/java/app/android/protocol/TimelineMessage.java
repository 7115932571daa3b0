/*
 * An immutable playback timeline snapshot: position, optional duration, buffered position,
 * seekable and live flags, an optional live-edge flag and live offset, and an optional DVR window.
 * A second constructor builds one from a bit mask that nulls selected optional arguments, and it
 * always leaves the last two fields null. toList and fromList convert to and from an eight-element
 * positional list, and equals, hashCode and toString use all eight fields.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class TimelineMessage {
  public final long positionMs;
  public final Long durationMs;
  public final long bufferedPositionMs;
  public final boolean isSeekable;
  public final boolean isLive;
  public final Boolean isAtLiveEdge;
  public final Long liveOffsetMs;
  public final AndroidDvrWindowMessage dvrWindow;

  public TimelineMessage(
      long positionMs,
      Long durationMs,
      long bufferedPositionMs,
      boolean isSeekable,
      boolean isLive,
      Boolean isAtLiveEdge,
      Long liveOffsetMs,
      AndroidDvrWindowMessage dvrWindow
  ) {
    // No field is checked: the primitive fields are always set, and the four boxed or object
    // fields may be null.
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
    // Only mask value 2 (durationMs) and mask value 32 (isAtLiveEdge) are read; other bits are
    // ignored. liveOffsetMs and dvrWindow are passed as null regardless of the mask. For example,
    // mask 34 nulls both durationMs and isAtLiveEdge, while mask 0 keeps both.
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
    if (other == null || !TimelineMessage.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    TimelineMessage rhs = (TimelineMessage) other;
    return MessageUtils.equal(positionMs, rhs.positionMs) &&
        MessageUtils.equal(durationMs, rhs.durationMs) &&
        MessageUtils.equal(bufferedPositionMs, rhs.bufferedPositionMs) &&
        MessageUtils.equal(isSeekable, rhs.isSeekable) &&
        MessageUtils.equal(isLive, rhs.isLive) &&
        MessageUtils.equal(isAtLiveEdge, rhs.isAtLiveEdge) &&
        MessageUtils.equal(liveOffsetMs, rhs.liveOffsetMs) &&
        MessageUtils.equal(dvrWindow, rhs.dvrWindow);
  }

  @Override
  public int hashCode() {
    int result = TimelineMessage.class.hashCode() * 31;
    result = MessageUtils.mixLong(positionMs, result, 31);
    result = MessageUtils.mixObject(durationMs, result, 31);
    result = MessageUtils.mixLong(bufferedPositionMs, result, 31);
    result = MessageUtils.mixBoolean(result, 31, isSeekable);
    result = MessageUtils.mixBoolean(result, 31, isLive);
    result = (MessageUtils.hash(isAtLiveEdge) + result) * 31;
    result = MessageUtils.mixObject(liveOffsetMs, result, 31);
    return MessageUtils.hash(dvrWindow) + result;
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

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.positionMs, this.durationMs, this.bufferedPositionMs, this.isSeekable, this.isLive, this.isAtLiveEdge, this.liveOffsetMs, this.dvrWindow);
  }

  public static TimelineMessage fromList(List<Object> list) {
    // Reads by the same eight positions as toList. Indices 0 and 2 go through PigeonCodec.toLong
    // and 1 and 6 through toNullableLong. Indices 3 and 4 are cast to Boolean and unboxed, so null
    // there throws NullPointerException. Index 5 stays a nullable Boolean, and 7 is cast to the
    // DVR window type.
    return new TimelineMessage(PigeonCodec.toLong(list.get(0)), PigeonCodec.toNullableLong(list.get(1)), PigeonCodec.toLong(list.get(2)), ((Boolean) list.get(3)), ((Boolean) list.get(4)), (Boolean) list.get(5), PigeonCodec.toNullableLong(list.get(6)), (AndroidDvrWindowMessage) list.get(7));
  }
}
