package app.android.protocol;

import hashing.HashCombiner;
import objects.Equality;

/**
 * Options for loading media. Only autoplay is always present. Each null object field means nothing
 * was specified for it.
 */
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
    // Nested constraints and policy are compared by value through their own equals.
    return Equality.equal(autoplay, rhs.autoplay) &&
        Equality.equal(startPositionMs, rhs.startPositionMs) &&
        Equality.equal(bufferStrategy, rhs.bufferStrategy) &&
        Equality.equal(videoConstraints, rhs.videoConstraints) &&
        Equality.equal(decoderPolicyOverride, rhs.decoderPolicyOverride);
  }

  @Override
  public int hashCode() {
    // startPositionMs is mixed as an object, so a null start position hashes differently from a
    // start position of 0.
    int result = LoadOptionsMessage.class.hashCode() * 31;
    result = HashCombiner.mixBoolean(result, 31, autoplay);
    result = HashCombiner.mixObject(startPositionMs, result, 31);
    result = (Equality.hash(bufferStrategy) + result) * 31;
    result = (Equality.hash(videoConstraints) + result) * 31;
    return Equality.hash(decoderPolicyOverride) + result;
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
}
