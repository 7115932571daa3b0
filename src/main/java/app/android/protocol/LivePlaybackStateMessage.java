/*
 * An immutable snapshot of the current live playback mode, the modes that can be switched to, and
 * the id of the last committed request if there is one, with a three-element list form for the
 * channel.
 */
package app.android.protocol;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import util.MessageUtils;

public final class LivePlaybackStateMessage {
  public final LivePlaybackMode mode;
  public final List<LivePlaybackMode> switchableModes;
  public final Long committedRequestId;

  public LivePlaybackStateMessage(
      LivePlaybackMode mode,
      List<LivePlaybackMode> switchableModes,
      Long committedRequestId
  ) {
    // mode and switchableModes must be non-null; committedRequestId may be null.
    Intrinsics.checkNotNullParameter(mode, "mode");
    Intrinsics.checkNotNullParameter(switchableModes, "switchableModes");
    this.mode = mode;
    // The list is stored by reference, so the caller must not change it afterwards if equality and
    // the hash are to stay fixed.
    this.switchableModes = switchableModes;
    this.committedRequestId = committedRequestId;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !LivePlaybackStateMessage.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    LivePlaybackStateMessage rhs = (LivePlaybackStateMessage) other;
    return MessageUtils.equal(mode, rhs.mode) &&
        MessageUtils.equal(switchableModes, rhs.switchableModes) &&
        MessageUtils.equal(committedRequestId, rhs.committedRequestId);
  }

  @Override
  public int hashCode() {
    int result = LivePlaybackStateMessage.class.hashCode() * 31;
    result = (MessageUtils.hash(mode) + result) * 31;
    result = (MessageUtils.hash(switchableModes) + result) * 31;
    return MessageUtils.hash(committedRequestId) + result;
  }

  @Override
  public String toString() {
    return "AndroidLivePlaybackStateMessage("
        + "mode=" + mode
        + ", switchableModes=" + switchableModes
        + ", committedRequestId=" + committedRequestId
        + ")";
  }

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.mode, this.switchableModes, this.committedRequestId);
  }

  public static LivePlaybackStateMessage fromList(List<Object> list) {
    // The raw List cast at index 1 does not check element types. Index 2 goes through
    // PigeonCodec.toNullableLong because the field is a nullable Long.
    return new LivePlaybackStateMessage((LivePlaybackMode) list.get(0), (List) list.get(1), PigeonCodec.toNullableLong(list.get(2)));
  }
}
