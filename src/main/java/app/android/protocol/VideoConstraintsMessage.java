package app.android.protocol;

import hashing.HashCombiner;
import objects.Equality;

/**
 * Upper limits on video selection. A null field means no limit is set for that dimension. All
 * three may be null together.
 */
public final class VideoConstraintsMessage {
  public final Long maxWidth;
  public final Long maxHeight;
  public final Long maxBitrate;

  public VideoConstraintsMessage(Long maxWidth, Long maxHeight, Long maxBitrate) {
    this.maxWidth = maxWidth;
    this.maxHeight = maxHeight;
    this.maxBitrate = maxBitrate;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !VideoConstraintsMessage.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    VideoConstraintsMessage rhs = (VideoConstraintsMessage) other;
    // Null fields are compared as values in their own right, so a null limit equals only another
    // null limit.
    return Equality.equal(maxWidth, rhs.maxWidth) &&
        Equality.equal(maxHeight, rhs.maxHeight) &&
        Equality.equal(maxBitrate, rhs.maxBitrate);
  }

  @Override
  public int hashCode() {
    // Each boxed limit is mixed as an object, which lets a null limit contribute its own hash.
    int result = VideoConstraintsMessage.class.hashCode() * 31;
    result = HashCombiner.mixObject(maxWidth, result, 31);
    result = HashCombiner.mixObject(maxHeight, result, 31);
    return Equality.hash(maxBitrate) + result;
  }

  @Override
  public String toString() {
    return "AndroidVideoConstraintsMessage("
        + "maxWidth=" + maxWidth
        + ", maxHeight=" + maxHeight
        + ", maxBitrate=" + maxBitrate
        + ")";
  }
}
