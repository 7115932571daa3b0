/*
 * An immutable command pairing a session id and a request id with a LivePlaybackMode, with a
 * three-element positional list form for the channel and field-based equals, hashCode and
 * toString.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class LivePlaybackModeCommand {
  public final String sessionId;
  public final long requestId;
  public final LivePlaybackMode mode;

  public LivePlaybackModeCommand(String sessionId, long requestId, LivePlaybackMode mode) {
    // No field is null-checked, so a null sessionId or mode is kept as is.
    this.sessionId = sessionId;
    this.requestId = requestId;
    this.mode = mode;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !LivePlaybackModeCommand.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    LivePlaybackModeCommand rhs = (LivePlaybackModeCommand) other;
    return MessageUtils.equal(sessionId, rhs.sessionId) &&
        MessageUtils.equal(requestId, rhs.requestId) &&
        MessageUtils.equal(mode, rhs.mode);
  }

  @Override
  public int hashCode() {
    // Mixes sessionId, requestId, then mode in list order, seeded with the Class object's identity
    // hash.
    int result = LivePlaybackModeCommand.class.hashCode() * 31;
    result = MessageUtils.mixString(result, 31, sessionId);
    result = MessageUtils.mixLong(requestId, result, 31);
    return MessageUtils.hash(mode) + result;
  }

  @Override
  public String toString() {
    return "AndroidLivePlaybackModeCommand("
        + "sessionId=" + sessionId
        + ", requestId=" + requestId
        + ", mode=" + mode
        + ")";
  }

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.sessionId, this.requestId, this.mode);
  }

  public static LivePlaybackModeCommand fromList(List<Object> list) {
    // Index 0 is the session id, 1 the request id passed through PigeonCodec.toLong, and 2 the
    // mode cast directly; reordering toList requires the same change here.
    return new LivePlaybackModeCommand((String) list.get(0), PigeonCodec.toLong(list.get(1)), (LivePlaybackMode) list.get(2));
  }
}
