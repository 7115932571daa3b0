/*
 * An immutable description of video geometry: encoded and display sizes, a pixel aspect ratio and
 * a rotation in degrees. It has a four-element positional list form for the channel, and equals,
 * hashCode and toString over all four fields.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class VideoGeometryMessage {
  public final AndroidSizeMessage encodedSize;
  public final AndroidSizeMessage displaySize;
  public final double pixelAspectRatio;
  public final long rotationDegrees;

  public VideoGeometryMessage(
      AndroidSizeMessage encodedSize,
      AndroidSizeMessage displaySize,
      double pixelAspectRatio,
      long rotationDegrees
  ) {
    // Neither size is null-checked, and pixelAspectRatio and rotationDegrees have no range check.
    this.encodedSize = encodedSize;
    this.displaySize = displaySize;
    this.pixelAspectRatio = pixelAspectRatio;
    this.rotationDegrees = rotationDegrees;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !VideoGeometryMessage.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    VideoGeometryMessage rhs = (VideoGeometryMessage) other;
    return MessageUtils.equal(encodedSize, rhs.encodedSize) &&
        MessageUtils.equal(displaySize, rhs.displaySize) &&
        MessageUtils.equal(pixelAspectRatio, rhs.pixelAspectRatio) &&
        MessageUtils.equal(rotationDegrees, rhs.rotationDegrees);
  }

  @Override
  public int hashCode() {
    int result = VideoGeometryMessage.class.hashCode() * 31;
    result = (MessageUtils.hash(encodedSize) + result) * 31;
    result = (MessageUtils.hash(displaySize) + result) * 31;
    // The double and the long are hashed through MessageUtils.hash like the object fields, each
    // step multiplying by 31 after a seed from the Class object's identity hash.
    result = (MessageUtils.hash(pixelAspectRatio) + result) * 31;
    return MessageUtils.hash(rotationDegrees) + result;
  }

  @Override
  public String toString() {
    return "AndroidVideoGeometryMessage("
        + "encodedSize=" + encodedSize
        + ", displaySize=" + displaySize
        + ", pixelAspectRatio=" + pixelAspectRatio
        + ", rotationDegrees=" + rotationDegrees
        + ")";
  }

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.encodedSize, this.displaySize, this.pixelAspectRatio, this.rotationDegrees);
  }

  public static VideoGeometryMessage fromList(List<Object> list) {
    // Index 2 is cast to Double and unboxed, so an integer in that slot throws ClassCastException
    // and a null throws NullPointerException. Index 3 goes through PigeonCodec.toLong.
    return new VideoGeometryMessage((AndroidSizeMessage) list.get(0), (AndroidSizeMessage) list.get(1), ((Double) list.get(2)), PigeonCodec.toLong(list.get(3)));
  }
}
