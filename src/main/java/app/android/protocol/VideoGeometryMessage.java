package app.android.protocol;

import objects.Equality;

/**
 * Encoded and display dimensions plus pixel aspect ratio and rotation. The size objects are not
 * null-checked.
 */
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
    // pixelAspectRatio is a double compared through Equality.equal, so how NaN and -0.0 compare
    // depends on that helper.
    return Equality.equal(encodedSize, rhs.encodedSize) &&
        Equality.equal(displaySize, rhs.displaySize) &&
        Equality.equal(pixelAspectRatio, rhs.pixelAspectRatio) &&
        Equality.equal(rotationDegrees, rhs.rotationDegrees);
  }

  @Override
  public int hashCode() {
    // Every field goes through Equality.hash, including the primitive double and long, which are
    // boxed to do so.
    int result = VideoGeometryMessage.class.hashCode() * 31;
    result = (Equality.hash(encodedSize) + result) * 31;
    result = (Equality.hash(displaySize) + result) * 31;
    result = (Equality.hash(pixelAspectRatio) + result) * 31;
    return Equality.hash(rotationDegrees) + result;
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
}
