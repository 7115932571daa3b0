package app.android.protocol;

import kotlin.jvm.internal.Intrinsics;
import hashing.HashCombiner;
import objects.Equality;

/**
 * Video track selection. A null fixedTrackId means no fixed track is chosen. reason is required.
 */
public final class VideoSelectionMessage {
  public final String fixedTrackId;
  public final String reason;

  public VideoSelectionMessage(String fixedTrackId, String reason) {
    Intrinsics.checkNotNullParameter(reason, "reason");
    this.fixedTrackId = fixedTrackId;
    this.reason = reason;
  }

  public VideoSelectionMessage() {
    // The default selection has no fixed track and the reason "initial".
    this(null, "initial");
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !VideoSelectionMessage.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    VideoSelectionMessage rhs = (VideoSelectionMessage) other;
    return Equality.equal(fixedTrackId, rhs.fixedTrackId) &&
        Equality.equal(reason, rhs.reason);
  }

  @Override
  public int hashCode() {
    int result = VideoSelectionMessage.class.hashCode() * 31;
    result = HashCombiner.mixString(result, 31, fixedTrackId);
    return Equality.hash(reason) + result;
  }

  @Override
  public String toString() {
    return "AndroidVideoSelectionMessage("
        + "fixedTrackId=" + fixedTrackId
        + ", reason=" + reason
        + ")";
  }
}
