/*
 * Carries the player options, a decoder policy, an audio policy and a position update interval in
 * milliseconds, and converts them to and from a three-element channel list. The two policies may
 * be null; the interval is a primitive long. Every member walks the fields in the order
 * decoderPolicy, audioPolicy, positionUpdateIntervalMs.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class AndroidPlayerOptionsMessage {
   public final AndroidDecoderPolicy decoderPolicy;
   public final AudioPolicy audioPolicy;
   public final long positionUpdateIntervalMs;

   public AndroidPlayerOptionsMessage(AndroidDecoderPolicy decoderPolicy, AudioPolicy audioPolicy, long positionUpdateIntervalMs) {
      this.decoderPolicy = decoderPolicy;
      this.audioPolicy = audioPolicy;
      this.positionUpdateIntervalMs = positionUpdateIntervalMs;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // An exact class match is required. The identity check skips the field comparisons, and the
      // first field that differs returns false.
      if (other != null && other.getClass().equals(AndroidPlayerOptionsMessage.class)) {
         boolean same;
         if (this == other) {
            result = true;
         } else {
            AndroidPlayerOptionsMessage that = (AndroidPlayerOptionsMessage)other;
            if (MessageUtils.equal(this.decoderPolicy, that.decoderPolicy)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.audioPolicy, that.audioPolicy)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.positionUpdateIntervalMs, that.positionUpdateIntervalMs)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }
         }

         return result;
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Folds the three fields onto the class hash with a multiplier of 31 and int wraparound. For
      // example, a class hash of 1 and field hashes of 2, 3 and 4 give ((1*31+2)*31+3)*31+4 =
      // 31810.
      int hash = ((AndroidPlayerOptionsMessage.class.hashCode() * 31 + MessageUtils.hash(this.decoderPolicy)) * 31 + MessageUtils.hash(this.audioPolicy)) * 31
         + MessageUtils.hash(this.positionUpdateIntervalMs);
      return hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AndroidPlayerOptionsMessage(decoderPolicy=");
      builder.append(this.decoderPolicy);
      builder.append(", audioPolicy=");
      builder.append(this.audioPolicy);
      builder.append(", positionUpdateIntervalMs=");
      builder.append(this.positionUpdateIntervalMs);
      builder.append(")");
      return builder.toString();
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      // The interval is boxed to Long. Arrays.asList gives a fixed-size list, so callers can
      // replace elements but not add or remove them.
      return Arrays.asList(this.decoderPolicy, this.audioPolicy, this.positionUpdateIntervalMs);
   }

   public static AndroidPlayerOptionsMessage fromList(List<Object> list) {
      // Index 2 goes through PigeonCodec.toLong. Indices 0 and 1 are cast directly, so a value of
      // the wrong type fails with ClassCastException; null passes the cast.
      return new AndroidPlayerOptionsMessage((AndroidDecoderPolicy) list.get(0), (AudioPolicy) list.get(1), PigeonCodec.toLong(list.get(2)));
   }
}
