/*
 * An immutable set of optional video limits (maximum width, height and bitrate), with a
 * three-element list form for the channel and equals, hashCode and toString over all three.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class VideoConstraintsMessage {
  public final Long maxWidth;
  public final Long maxHeight;
  public final Long maxBitrate;

  public VideoConstraintsMessage(Long maxWidth, Long maxHeight, Long maxBitrate) {
    // All three limits are nullable Longs with no range check; a null is stored as is.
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
    return MessageUtils.equal(maxWidth, rhs.maxWidth) &&
        MessageUtils.equal(maxHeight, rhs.maxHeight) &&
        MessageUtils.equal(maxBitrate, rhs.maxBitrate);
  }

  @Override
  public int hashCode() {
    int result = VideoConstraintsMessage.class.hashCode() * 31;
    // Each nullable Long mixes through mixObject with multiplier 31 in list order, after a seed
    // from the Class object's identity hash. maxBitrate's hash is added last without a further
    // multiply.
    result = MessageUtils.mixObject(maxWidth, result, 31);
    result = MessageUtils.mixObject(maxHeight, result, 31);
    return MessageUtils.hash(maxBitrate) + result;
  }

  @Override
  public String toString() {
    return "AndroidVideoConstraintsMessage("
        + "maxWidth=" + maxWidth
        + ", maxHeight=" + maxHeight
        + ", maxBitrate=" + maxBitrate
        + ")";
  }

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.maxWidth, this.maxHeight, this.maxBitrate);
  }

  public static VideoConstraintsMessage fromList(List<Object> list) {
    // Each of the three slots goes through PigeonCodec.toNullableLong, in the same order as
    // toList.
    return new VideoConstraintsMessage(PigeonCodec.toNullableLong(list.get(0)), PigeonCodec.toNullableLong(list.get(1)), PigeonCodec.toNullableLong(list.get(2)));
  }
}
