package app.android.protocol;

import hashing.HashCombiner;
import objects.Equality;

/**
 * Command that names a track within a session. Neither id is null-checked, so both may be null.
 */
public final class TrackCommand {
  public final String sessionId;
  public final String trackId;

  public TrackCommand(String sessionId, String trackId) {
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
    return Equality.equal(sessionId, rhs.sessionId) &&
        Equality.equal(trackId, rhs.trackId);
  }

  @Override
  public int hashCode() {
    // Equal commands produce equal hashes because the same two fields feed both equals and
    // hashCode. The class seed separates this type from VideoTrackCommand, which has the same
    // fields.
    int result = TrackCommand.class.hashCode() * 31;
    result = HashCombiner.mixString(result, 31, sessionId);
    return Equality.hash(trackId) + result;
  }

  @Override
  public String toString() {
    return "AndroidTrackCommand("
        + "sessionId=" + sessionId
        + ", trackId=" + trackId
        + ")";
  }
}
