/*
 * An immutable selection record with an optional fixed track id and a required reason string, with
 * a two-element list form for the channel and equals, hashCode and toString over both fields.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import util.MessageUtils;

public final class VideoSelectionMessage {
  public final String fixedTrackId;
  public final String reason;

  public VideoSelectionMessage(String fixedTrackId, String reason) {
    // reason must be non-null; fixedTrackId may be null.
    Intrinsics.checkNotNullParameter(reason, "reason");
    this.fixedTrackId = fixedTrackId;
    this.reason = reason;
  }

  public VideoSelectionMessage() {
    // The no-argument form sets no fixed track and the reason "initial".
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
    return MessageUtils.equal(fixedTrackId, rhs.fixedTrackId) &&
        MessageUtils.equal(reason, rhs.reason);
  }

  @Override
  public int hashCode() {
    int result = VideoSelectionMessage.class.hashCode() * 31;
    // Seeded with the Class object's identity hash; fixedTrackId is then mixed with multiplier 31
    // and reason's hash is added last.
    result = MessageUtils.mixString(result, 31, fixedTrackId);
    return MessageUtils.hash(reason) + result;
  }

  @Override
  public String toString() {
    return "AndroidVideoSelectionMessage("
        + "fixedTrackId=" + fixedTrackId
        + ", reason=" + reason
        + ")";
  }

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.fixedTrackId, this.reason);
  }

  public static VideoSelectionMessage fromList(List<Object> list) {
    // Index 0 is fixedTrackId and index 1 is reason; a null reason fails the constructor's check.
    return new VideoSelectionMessage((String) list.get(0), (String) list.get(1));
  }
}
