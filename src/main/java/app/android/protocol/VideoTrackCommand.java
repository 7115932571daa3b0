package app.android.protocol;

import hashing.HashCombiner;
import objects.Equality;

/**
 * Same shape as TrackCommand, but a distinct class, so the two are never equal and their hashes
 * are seeded differently.
 */
public final class VideoTrackCommand {
  public final String sessionId;
  public final String trackId;

  /**
   * Neither id is checked for null, so either may be null.
   */
  public VideoTrackCommand(String sessionId, String trackId) {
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
    return Equality.equal(sessionId, rhs.sessionId) &&
        Equality.equal(trackId, rhs.trackId);
  }

  @Override
  public int hashCode() {
    int result = VideoTrackCommand.class.hashCode() * 31;
    result = HashCombiner.mixString(result, 31, sessionId);
    return Equality.hash(trackId) + result;
  }

  @Override
  public String toString() {
    return "AndroidVideoTrackCommand("
        + "sessionId=" + sessionId
        + ", trackId=" + trackId
        + ")";
  }
}
