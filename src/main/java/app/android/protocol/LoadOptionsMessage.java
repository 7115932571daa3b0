/*
 * An immutable set of load options: an autoplay flag, an optional start position, a buffer
 * strategy, video constraints and a decoder policy override. toList and fromList convert it to and
 * from a five-element positional list, and equals, hashCode and toString use the same five fields.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class LoadOptionsMessage {
  public final boolean autoplay;
  public final Long startPositionMs;
  public final BufferStrategy bufferStrategy;
  public final VideoConstraintsMessage videoConstraints;
  public final AndroidDecoderPolicy decoderPolicyOverride;

  public LoadOptionsMessage(
      boolean autoplay,
      Long startPositionMs,
      BufferStrategy bufferStrategy,
      VideoConstraintsMessage videoConstraints,
      AndroidDecoderPolicy decoderPolicyOverride
  ) {
    // Only autoplay is primitive; the other four fields have no null check and may be null.
    this.autoplay = autoplay;
    this.startPositionMs = startPositionMs;
    this.bufferStrategy = bufferStrategy;
    this.videoConstraints = videoConstraints;
    this.decoderPolicyOverride = decoderPolicyOverride;
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !LoadOptionsMessage.class.equals(other.getClass())) {
      return false;
    }
    if (this == other) {
      return true;
    }

    LoadOptionsMessage rhs = (LoadOptionsMessage) other;
    return MessageUtils.equal(autoplay, rhs.autoplay) &&
        MessageUtils.equal(startPositionMs, rhs.startPositionMs) &&
        MessageUtils.equal(bufferStrategy, rhs.bufferStrategy) &&
        MessageUtils.equal(videoConstraints, rhs.videoConstraints) &&
        MessageUtils.equal(decoderPolicyOverride, rhs.decoderPolicyOverride);
  }

  @Override
  public int hashCode() {
    int result = LoadOptionsMessage.class.hashCode() * 31;
    // Booleans, nullable Longs and other objects mix through separate MessageUtils helpers, all
    // with multiplier 31, in the same field order as toList, after a seed from the Class object's
    // identity hash.
    result = MessageUtils.mixBoolean(result, 31, autoplay);
    result = MessageUtils.mixObject(startPositionMs, result, 31);
    result = (MessageUtils.hash(bufferStrategy) + result) * 31;
    result = (MessageUtils.hash(videoConstraints) + result) * 31;
    return MessageUtils.hash(decoderPolicyOverride) + result;
  }

  @Override
  public String toString() {
    return "AndroidLoadOptionsMessage("
        + "autoplay=" + autoplay
        + ", startPositionMs=" + startPositionMs
        + ", bufferStrategy=" + bufferStrategy
        + ", videoConstraints=" + videoConstraints
        + ", decoderPolicyOverride=" + decoderPolicyOverride
        + ")";
  }

  /**
   * The list form sent on the channel: the fields in declaration order.
   */
  public final List<Object> toList() {
    return Arrays.asList(this.autoplay, this.startPositionMs, this.bufferStrategy, this.videoConstraints, this.decoderPolicyOverride);
  }

  public static LoadOptionsMessage fromList(List<Object> list) {
    // Index 0 is cast to Boolean and unboxed, so a null autoplay throws NullPointerException.
    // Index 1 passes through PigeonCodec.toNullableLong. Indices 2 to 4 are direct casts that
    // throw ClassCastException on a wrong type but accept null.
    return new LoadOptionsMessage(((Boolean) list.get(0)), PigeonCodec.toNullableLong(list.get(1)), (BufferStrategy) list.get(2), (VideoConstraintsMessage) list.get(3), (AndroidDecoderPolicy) list.get(4));
  }
}
