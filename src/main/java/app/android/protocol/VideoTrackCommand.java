/*
 * An immutable command naming a session and a video track by id, with a two-element list form for
 * the channel and equals, hashCode and toString over both fields.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class VideoTrackCommand {
  public final String sessionId;
  public final String trackId;

  public VideoTrackCommand(String sessionId, String trackId) {
    // Neither id is null-checked.
    this.sessionId = sessionId;
    this.trackId = trackId;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !VideoTrackCommand.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    VideoTrackCommand rhs = (VideoTrackCommand) other;
    return MessageUtils.equal(sessionId, rhs.sessionId) &&
        MessageUtils.equal(trackId, rhs.trackId);
  }

  @Override
  public int hashCode() {
    int result = VideoTrackCommand.class.hashCode() * 31;
    // Seeded with the Class object's identity hash; sessionId is then mixed with multiplier 31 and
    // trackId's hash is added last.
    result = MessageUtils.mixString(result, 31, sessionId);
    return MessageUtils.hash(trackId) + result;
  }

  @Override
  public String toString() {
    return "AndroidVideoTrackCommand("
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

  public static VideoTrackCommand fromList(List<Object> list) {
    // Index 0 is the session id and index 1 the track id, matching toList order.
    return new VideoTrackCommand((String) list.get(0), (String) list.get(1));
  }
}
