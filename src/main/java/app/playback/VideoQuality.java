/*
 * Immutable description of a video track's properties, used as an identity value. It holds format
 * strings, dimensions, bitrates, frame rate, flags, language, optional colour and bit-depth
 * fields, rotation and pixel ratio. equals and hashCode cover all eighteen fields, and toString
 * prints all eighteen.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import util.MessageUtils;

public final class VideoQuality {
   public final String mime;
   public final String codecs;
   public final int width;
   public final int height;
   public final int averageBitrate;
   public final int peakBitrate;
   public final int bitrate;
   public final float frameRate;
   public final int roleFlags;
   public final int selectionFlags;
   public final String language;
   /**
    * The five colour and bit-depth fields are nullable Integers, and null counts as its own value
    * in equals and hashCode.
    */
   public final Integer colorSpace;
   public final Integer colorRange;
   public final Integer colorTransfer;
   public final Integer lumaBitdepth;
   public final Integer chromaBitdepth;
   public final int rotation;
   public final float pixelRatio;

   public VideoQuality(String mime, String codecs, int width, int height, int averageBitrate, int peakBitrate, int bitrate, float frameRate, int roleFlags, int selectionFlags, String language, Integer colorSpace, Integer colorRange, Integer colorTransfer, Integer lumaBitdepth, Integer chromaBitdepth, int rotation, float pixelRatio) {
      this.mime = mime;
      this.codecs = codecs;
      this.width = width;
      this.height = height;
      this.averageBitrate = averageBitrate;
      this.peakBitrate = peakBitrate;
      this.bitrate = bitrate;
      this.frameRate = frameRate;
      this.roleFlags = roleFlags;
      this.selectionFlags = selectionFlags;
      this.language = language;
      this.colorSpace = colorSpace;
      this.colorRange = colorRange;
      this.colorTransfer = colorTransfer;
      this.lumaBitdepth = lumaBitdepth;
      this.chromaBitdepth = chromaBitdepth;
      this.rotation = rotation;
      this.pixelRatio = pixelRatio;
   }

   @Override
   public final boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof VideoQuality)) {
         return false;
      } else {
         VideoQuality other = (VideoQuality)object;
         if (!Intrinsics.areEqual(this.mime, other.mime)) {
            return false;
         } else if (!Intrinsics.areEqual(this.codecs, other.codecs)) {
            return false;
         } else if (this.width != other.width) {
            return false;
         } else if (this.height != other.height) {
            return false;
         } else if (this.averageBitrate != other.averageBitrate) {
            return false;
         } else if (this.peakBitrate != other.peakBitrate) {
            return false;
         } else if (this.bitrate != other.bitrate) {
            return false;
         } else if (Float.compare(this.frameRate, other.frameRate) != 0) {
            return false;
         } else if (this.roleFlags != other.roleFlags) {
            return false;
         } else if (this.selectionFlags != other.selectionFlags) {
            return false;
         } else if (!Intrinsics.areEqual(this.language, other.language)) {
            // Intrinsics.areEqual compares the boxed Integers by value and handles null on either
            // side.
            return false;
         } else if (!Intrinsics.areEqual(this.colorSpace, other.colorSpace)) {
            return false;
         } else if (!Intrinsics.areEqual(this.colorRange, other.colorRange)) {
            return false;
         } else if (!Intrinsics.areEqual(this.colorTransfer, other.colorTransfer)) {
            return false;
         } else if (!Intrinsics.areEqual(this.lumaBitdepth, other.lumaBitdepth)) {
            return false;
         } else if (!Intrinsics.areEqual(this.chromaBitdepth, other.chromaBitdepth)) {
            return false;
         } else if (this.rotation != other.rotation) {
            return false;
         } else if (Float.compare(this.pixelRatio, other.pixelRatio) != 0) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      int absent = 0;
      String mime = this.mime;
      // A null string field contributes 0, so absent mime, codecs or language still hash
      // consistently with equals.
      int hash = (mime == null ? 0 : mime.hashCode()) * 31;
      String codecs = this.codecs;
      hash = (hash + (codecs == null ? 0 : codecs.hashCode())) * 31;
      // The int fields go through MessageUtils.combine with the running hash and 31, in the same
      // field order that equals checks.
      hash = MessageUtils.combine(this.width, hash, 31);
      hash = MessageUtils.combine(this.height, hash, 31);
      hash = MessageUtils.combine(this.averageBitrate, hash, 31);
      hash = MessageUtils.combine(this.peakBitrate, hash, 31);
      hash = MessageUtils.combine(this.bitrate, hash, 31);
      hash = (Float.hashCode(this.frameRate) + hash) * 31;
      hash = MessageUtils.combine(this.roleFlags, hash, 31);
      hash = MessageUtils.combine(this.selectionFlags, hash, 31);
      String language = this.language;
      hash = (hash + (language == null ? 0 : language.hashCode())) * 31;
      Integer colorSpace = this.colorSpace;
      hash = (hash + (colorSpace == null ? 0 : colorSpace.hashCode())) * 31;
      Integer colorRange = this.colorRange;
      hash = (hash + (colorRange == null ? 0 : colorRange.hashCode())) * 31;
      Integer colorTransfer = this.colorTransfer;
      hash = (hash + (colorTransfer == null ? 0 : colorTransfer.hashCode())) * 31;
      Integer lumaBitdepth = this.lumaBitdepth;
      hash = (hash + (lumaBitdepth == null ? 0 : lumaBitdepth.hashCode())) * 31;
      Integer chromaBitdepth = this.chromaBitdepth;
      hash = (hash + (chromaBitdepth != null ? chromaBitdepth.hashCode() : absent)) * 31;
      hash = MessageUtils.combine(this.rotation, hash, 31);
      // The last field, pixelRatio, is added without a further multiplication.
      return Float.hashCode(this.pixelRatio) + hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("YlVideoQualityIdentity(mime=");
      builder.append(this.mime);
      builder.append(", codecs=");
      builder.append(this.codecs);
      builder.append(", width=");
      builder.append(this.width);
      builder.append(", height=");
      builder.append(this.height);
      builder.append(", averageBitrate=");
      builder.append(this.averageBitrate);
      builder.append(", peakBitrate=");
      builder.append(this.peakBitrate);
      builder.append(", bitrate=");
      builder.append(this.bitrate);
      builder.append(", frameRate=");
      builder.append(this.frameRate);
      builder.append(", roleFlags=");
      builder.append(this.roleFlags);
      builder.append(", selectionFlags=");
      builder.append(this.selectionFlags);
      builder.append(", language=");
      builder.append(this.language);
      builder.append(", colorSpace=");
      builder.append(this.colorSpace);
      builder.append(", colorRange=");
      builder.append(this.colorRange);
      builder.append(", colorTransfer=");
      builder.append(this.colorTransfer);
      builder.append(", lumaBitdepth=");
      builder.append(this.lumaBitdepth);
      builder.append(", chromaBitdepth=");
      builder.append(this.chromaBitdepth);
      builder.append(", rotation=");
      builder.append(this.rotation);
      builder.append(", pixelRatio=");
      builder.append(this.pixelRatio);
      builder.append(')');
      return builder.toString();
   }
}
