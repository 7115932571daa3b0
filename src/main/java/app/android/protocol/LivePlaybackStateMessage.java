package app.android.protocol;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import objects.Equality;

/**
 * Current live mode, the modes it can switch to, and the request that last committed a mode, if
 * any.
 */
public final class LivePlaybackStateMessage {
  public final LivePlaybackMode mode;
  public final List<LivePlaybackMode> switchableModes;
  public final Long committedRequestId;

  public LivePlaybackStateMessage(
      LivePlaybackMode mode,
      List<LivePlaybackMode> switchableModes,
      Long committedRequestId
  ) {
    // mode and switchableModes are required. An empty list is accepted, and the list is stored as
    // the caller's reference.
    Intrinsics.checkNotNullParameter(mode, "mode");
    Intrinsics.checkNotNullParameter(switchableModes, "switchableModes");
    this.mode = mode;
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
    // The list is compared by content and in order, so the same modes in a different order compare
    // unequal.
    return Equality.equal(mode, rhs.mode) &&
        Equality.equal(switchableModes, rhs.switchableModes) &&
        Equality.equal(committedRequestId, rhs.committedRequestId);
  }

  @Override
  public int hashCode() {
    int result = LivePlaybackStateMessage.class.hashCode() * 31;
    result = (Equality.hash(mode) + result) * 31;
    result = (Equality.hash(switchableModes) + result) * 31;
    return Equality.hash(committedRequestId) + result;
  }

  @Override
  public String toString() {
    return "AndroidLivePlaybackStateMessage("
        + "mode=" + mode
        + ", switchableModes=" + switchableModes
        + ", committedRequestId=" + committedRequestId
        + ")";
  }
}
