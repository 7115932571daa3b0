/*
 * An immutable description of one track: id, kind, label, language, codec, optional bitrate and
 * dimensions, and a selected flag. A second constructor takes a bit mask that nulls chosen
 * optional arguments before delegating. toList and fromList convert to and from a nine-element
 * positional list, and equals, hashCode and toString use all nine fields.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import util.MessageUtils;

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
    // Only id is null-checked; every other reference field may be null.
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
    // Mask value 4 nulls label, 8 language, 64 width and 128 height; kind, codec, bitrate and
    // isSelected pass through unchanged. For example, mask 72 is 64 plus 8, so language and width
    // become null while label and height are kept.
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
    return MessageUtils.equal(id, rhs.id) &&
        MessageUtils.equal(kind, rhs.kind) &&
        MessageUtils.equal(label, rhs.label) &&
        MessageUtils.equal(language, rhs.language) &&
        MessageUtils.equal(codec, rhs.codec) &&
        MessageUtils.equal(bitrate, rhs.bitrate) &&
        MessageUtils.equal(width, rhs.width) &&
        MessageUtils.equal(height, rhs.height) &&
        MessageUtils.equal(isSelected, rhs.isSelected);
  }

  @Override
  public int hashCode() {
    int result = TrackMessage.class.hashCode() * 31;
    // Fields mix in toList order with multiplier 31 after a seed from the Class object's identity
    // hash. Strings, nullable Longs and the boolean each use their own MessageUtils helper.
    result = MessageUtils.mixString(result, 31, id);
    result = (MessageUtils.hash(kind) + result) * 31;
    result = MessageUtils.mixString(result, 31, label);
    result = MessageUtils.mixString(result, 31, language);
    result = MessageUtils.mixString(result, 31, codec);
    result = MessageUtils.mixObject(bitrate, result, 31);
    result = MessageUtils.mixObject(width, result, 31);
    result = MessageUtils.mixObject(height, result, 31);
    return MessageUtils.hash(isSelected) + result;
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

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.id, this.kind, this.label, this.language, this.codec, this.bitrate, this.width, this.height, this.isSelected);
  }

  public static TrackMessage fromList(List<Object> list) {
    // Indices 5 to 7 go through PigeonCodec.toNullableLong. Index 8 is cast to Boolean and
    // unboxed, so a null selected flag throws NullPointerException. The rest are direct casts by
    // position.
    return new TrackMessage((String) list.get(0), (TrackKind) list.get(1), (String) list.get(2), (String) list.get(3), (String) list.get(4), PigeonCodec.toNullableLong(list.get(5)), PigeonCodec.toNullableLong(list.get(6)), PigeonCodec.toNullableLong(list.get(7)), ((Boolean) list.get(8)));
  }
}
