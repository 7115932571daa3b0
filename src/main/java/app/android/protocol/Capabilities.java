/*
 * Reports what a player can do on this device: a platform string, the engine list, the software
 * fallback policy, three optional numeric limits, the video MIME types and the feature list. It
 * travels on the Pigeon channel as an eight-element list whose positions follow the field order;
 * toList writes it and fromList reads it back. equals and hashCode both walk all eight fields in
 * that same order through MessageUtils.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

/**
 * What a player can do on this device. The three nullable limits are only ever passed null; their names are a guess.
 */
public final class Capabilities {
   public final String platform;
   /**
    * Engines, MIME types and features are stored as raw lists, so this class does not check their
    * element types.
    */
   public final List engines;
   public final AndroidSoftwareFallbackPolicy softwareFallback;
   public final Long maxWidth;
   public final Long maxHeight;
   public final Long maxBitrate;
   public final List videoMimeTypes;
   public final List features;

   public Capabilities(String platform, List engines, AndroidSoftwareFallbackPolicy softwareFallback, Long maxWidth, Long maxHeight, Long maxBitrate, List videoMimeTypes, List features) {
      this.platform = platform;
      this.engines = engines;
      this.softwareFallback = softwareFallback;
      this.maxWidth = maxWidth;
      this.maxHeight = maxHeight;
      this.maxBitrate = maxBitrate;
      this.videoMimeTypes = videoMimeTypes;
      this.features = features;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == null || !other.getClass().equals(Capabilities.class)) {
         return false;
      }
      if (this == other) {
         return true;
      }
      Capabilities that = (Capabilities) other;
      return MessageUtils.equal(this.platform, that.platform) && MessageUtils.equal(this.engines, that.engines) && MessageUtils.equal(this.softwareFallback, that.softwareFallback) && MessageUtils.equal(this.maxWidth, that.maxWidth) && MessageUtils.equal(this.maxHeight, that.maxHeight) && MessageUtils.equal(this.maxBitrate, that.maxBitrate) && MessageUtils.equal(this.videoMimeTypes, that.videoMimeTypes) && MessageUtils.equal(this.features, that.features);
   }

   @Override
   public final int hashCode() {
      // Starting from the class hash h, the value is 31h + hash(platform) after the first field.
      // After all eight fields, h has been multiplied by 31 to the eighth power, with every step
      // wrapping on int overflow.
      int result = Capabilities.class.hashCode();
      result = 31 * result + MessageUtils.hash(this.platform);
      result = 31 * result + MessageUtils.hash(this.engines);
      result = 31 * result + MessageUtils.hash(this.softwareFallback);
      result = 31 * result + MessageUtils.hash(this.maxWidth);
      result = 31 * result + MessageUtils.hash(this.maxHeight);
      result = 31 * result + MessageUtils.hash(this.maxBitrate);
      result = 31 * result + MessageUtils.hash(this.videoMimeTypes);
      result = 31 * result + MessageUtils.hash(this.features);
      return result;
   }

   @Override
   public final String toString() {
      return "Capabilities(platform=" + this.platform + ", engines=" + this.engines + ", softwareFallback=" + this.softwareFallback + ", maxWidth=" + this.maxWidth + ", maxHeight=" + this.maxHeight + ", maxBitrate=" + this.maxBitrate + ", videoMimeTypes=" + this.videoMimeTypes + ", features=" + this.features + ")";
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      return Arrays.asList(this.platform, this.engines, this.softwareFallback, this.maxWidth, this.maxHeight, this.maxBitrate, this.videoMimeTypes, this.features);
   }

   public static Capabilities fromList(List<Object> list) {
      // The numeric limits at positions 3 to 5 go through PigeonCodec.toNullableLong, while the
      // string, list and enum slots are plain casts. A wrong type in a cast slot throws
      // ClassCastException.
      return new Capabilities((String) list.get(0), (List) list.get(1), (AndroidSoftwareFallbackPolicy) list.get(2), PigeonCodec.toNullableLong(list.get(3)), PigeonCodec.toNullableLong(list.get(4)), PigeonCodec.toNullableLong(list.get(5)), (List) list.get(6), (List) list.get(7));
   }
}
