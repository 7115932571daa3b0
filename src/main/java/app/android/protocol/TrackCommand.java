/*
 * An immutable command naming a session and a track by id, with a two-element list form for the
 * channel and equals, hashCode and toString over both fields.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class TrackCommand {
  public final String sessionId;
  public final String trackId;

  public TrackCommand(String sessionId, String trackId) {
    // Neither id is null-checked.
    this.sessionId = sessionId;
    this.trackId = trackId;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !TrackCommand.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    TrackCommand rhs = (TrackCommand) other;
    return MessageUtils.equal(sessionId, rhs.sessionId) &&
        MessageUtils.equal(trackId, rhs.trackId);
  }

  @Override
  public int hashCode() {
    // Seeded with the Class object's identity hash; sessionId is then mixed with multiplier 31 and
    // trackId's hash is added last.
    int result = TrackCommand.class.hashCode() * 31;
    result = MessageUtils.mixString(result, 31, sessionId);
    return MessageUtils.hash(trackId) + result;
  }

  @Override
  public String toString() {
    return "AndroidTrackCommand("
        + "sessionId=" + sessionId
        + ", trackId=" + trackId
        + ")";
  }

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.sessionId, this.trackId);
  }

  public static TrackCommand fromList(List<Object> list) {
    // Index 0 is the session id and index 1 the track id, matching toList.
    return new TrackCommand((String) list.get(0), (String) list.get(1));
  }
}
