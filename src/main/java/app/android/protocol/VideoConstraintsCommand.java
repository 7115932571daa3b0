package app.android.protocol;

import hashing.HashCombiner;
import objects.Equality;

/**
 * Pairs a session with the video constraints to apply to it. Neither field is checked, so either
 * may be null.
 */
public final class VideoConstraintsCommand {
  public final String sessionId;
  public final VideoConstraintsMessage constraints;

  public VideoConstraintsCommand(String sessionId, VideoConstraintsMessage constraints) {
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
    // Compares the constraints by value through VideoConstraintsMessage.equals, not by reference.
    return Equality.equal(sessionId, rhs.sessionId) &&
        Equality.equal(constraints, rhs.constraints);
  }

  @Override
  public int hashCode() {
    int result = VideoConstraintsCommand.class.hashCode() * 31;
    result = HashCombiner.mixString(result, 31, sessionId);
    return Equality.hash(constraints) + result;
  }

  @Override
  public String toString() {
    return "AndroidVideoConstraintsCommand("
        + "sessionId=" + sessionId
        + ", constraints=" + constraints
        + ")";
  }
}
