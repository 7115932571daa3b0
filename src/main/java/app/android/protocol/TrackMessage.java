package app.android.protocol;

import kotlin.jvm.internal.Intrinsics;
import hashing.HashCombiner;
import objects.Equality;

/**
 * Describes one audio or video track. Only id is required. Every descriptive attribute may be null
 * when it is unknown.
 */
public final class TrackMessage {
  public final String id;
  public final TrackKind kind;
  public final String label;
  public final String language;
  public final String codec;
  public final Long bitrate;
  public final Long width;
  public final Long height;
  public final boolean isSelected;

  public TrackMessage(
      String id,
      TrackKind kind,
      String label,
      String language,
      String codec,
      Long bitrate,
      Long width,
      Long height,
      boolean isSelected
  ) {
    // id is the only argument checked for null. kind may also be null.
    Intrinsics.checkNotNullParameter(id, "id");
    this.id = id;
    this.kind = kind;
    this.label = label;
    this.language = language;
    this.codec = codec;
    this.bitrate = bitrate;
    this.width = width;
    this.height = height;
    this.isSelected = isSelected;
  }

  // Bits set in parameterMask replace the matching arguments with null.
  public TrackMessage(
      String id,
      TrackKind kind,
      String label,
      String language,
      String codec,
      Long bitrate,
      Long width,
      Long height,
      boolean isSelected,
      int parameterMask
  ) {
    // Mask bits 4, 8, 64 and 128 clear label, language, width and height in that order. codec and
    // bitrate are always passed through, whatever the mask. For example, mask 192 nulls both
    // dimensions.
    this(
        id,
        kind,
        ((parameterMask & 4) != 0) ? null : label,
        ((parameterMask & 8) != 0) ? null : language,
        codec,
        bitrate,
        ((parameterMask & 64) != 0) ? null : width,
        ((parameterMask & 128) != 0) ? null : height,
        isSelected
    );
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !TrackMessage.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    TrackMessage rhs = (TrackMessage) other;
    return Equality.equal(id, rhs.id) &&
        Equality.equal(kind, rhs.kind) &&
        Equality.equal(label, rhs.label) &&
        Equality.equal(language, rhs.language) &&
        Equality.equal(codec, rhs.codec) &&
        Equality.equal(bitrate, rhs.bitrate) &&
        Equality.equal(width, rhs.width) &&
        Equality.equal(height, rhs.height) &&
        Equality.equal(isSelected, rhs.isSelected);
  }

  @Override
  public int hashCode() {
    // The class seed comes first, then every field in declaration order, each step multiplying by
    // 31.
    int result = TrackMessage.class.hashCode() * 31;
    result = HashCombiner.mixString(result, 31, id);
    result = (Equality.hash(kind) + result) * 31;
    result = HashCombiner.mixString(result, 31, label);
    result = HashCombiner.mixString(result, 31, language);
    result = HashCombiner.mixString(result, 31, codec);
    result = HashCombiner.mixObject(bitrate, result, 31);
    result = HashCombiner.mixObject(width, result, 31);
    result = HashCombiner.mixObject(height, result, 31);
    return Equality.hash(isSelected) + result;
  }

  @Override
  public String toString() {
    return "AndroidTrackMessage("
        + "id=" + id
        + ", kind=" + kind
        + ", label=" + label
        + ", language=" + language
        + ", codec=" + codec
        + ", bitrate=" + bitrate
        + ", width=" + width
        + ", height=" + height
        + ", isSelected=" + isSelected
        + ")";
  }
}
