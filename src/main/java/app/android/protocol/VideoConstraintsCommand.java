/*
 * An immutable command pairing a session id with a VideoConstraintsMessage, with a two-element
 * list form for the channel and field-based equals, hashCode and toString.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class VideoConstraintsCommand {
  public final String sessionId;
  public final VideoConstraintsMessage constraints;

  public VideoConstraintsCommand(String sessionId, VideoConstraintsMessage constraints) {
    // Neither field is null-checked.
    this.sessionId = sessionId;
    this.constraints = constraints;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !VideoConstraintsCommand.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    VideoConstraintsCommand rhs = (VideoConstraintsCommand) other;
    return MessageUtils.equal(sessionId, rhs.sessionId) &&
        MessageUtils.equal(constraints, rhs.constraints);
  }

  @Override
  public int hashCode() {
    // Seeded with the Class object's identity hash; sessionId is then mixed with multiplier 31 and
    // the constraints' hash is added last.
    int result = VideoConstraintsCommand.class.hashCode() * 31;
    result = MessageUtils.mixString(result, 31, sessionId);
    return MessageUtils.hash(constraints) + result;
  }

  @Override
  public String toString() {
    return "AndroidVideoConstraintsCommand("
        + "sessionId=" + sessionId
        + ", constraints=" + constraints
        + ")";
  }

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.sessionId, this.constraints);
  }

  public static VideoConstraintsCommand fromList(List<Object> list) {
    // Index 1 is cast directly to VideoConstraintsMessage, so it must already be that type or
    // null; any other type throws ClassCastException.
    return new VideoConstraintsCommand((String) list.get(0), (VideoConstraintsMessage) list.get(1));
  }
}
