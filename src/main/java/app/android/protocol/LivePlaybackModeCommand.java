package app.android.protocol;

import hashing.HashCombiner;
import objects.Equality;

/**
 * Requests a live playback mode. requestId lets the caller match the command to its
 * LivePlaybackModeReply.
 */
public final class LivePlaybackModeCommand {
  public final String sessionId;
  public final long requestId;
  public final LivePlaybackMode mode;

  /**
   * No argument is null-checked, so sessionId and mode may be null.
   */
  public LivePlaybackModeCommand(String sessionId, long requestId, LivePlaybackMode mode) {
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
    // requestId takes part in equality, so repeating the same mode under a new id gives an unequal
    // command.
    return Equality.equal(sessionId, rhs.sessionId) &&
        Equality.equal(requestId, rhs.requestId) &&
        Equality.equal(mode, rhs.mode);
  }

  @Override
  public int hashCode() {
    int result = LivePlaybackModeCommand.class.hashCode() * 31;
    result = HashCombiner.mixString(result, 31, sessionId);
    result = HashCombiner.mixLong(requestId, result, 31);
    return Equality.hash(mode) + result;
  }

  @Override
  public String toString() {
    return "AndroidLivePlaybackModeCommand("
        + "sessionId=" + sessionId
        + ", requestId=" + requestId
        + ", mode=" + mode
        + ")";
  }
}
