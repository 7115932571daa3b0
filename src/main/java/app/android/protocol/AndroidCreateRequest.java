/*
 * Holds the two values of a create request and converts them to and from the positional list used
 * on the message channel. toList writes schemaMajor at index 0 and options at index 1, and
 * fromList reads the same indices back, so the two methods must change together. equals, hashCode
 * and toString walk the fields in that same order.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class AndroidCreateRequest {
   public final long schemaMajor;
   public final AndroidPlayerOptionsMessage options;

   public AndroidCreateRequest(long schemaMajor, AndroidPlayerOptionsMessage options) {
      this.schemaMajor = schemaMajor;
      this.options = options;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // Only an object of exactly this class can be equal. The identity check then skips the field
      // comparisons, and the first field that differs returns false at once.
      if (other != null && other.getClass().equals(AndroidCreateRequest.class)) {
         boolean same;
         if (this == other) {
            result = true;
         } else {
            AndroidCreateRequest that = (AndroidCreateRequest)other;
            if (MessageUtils.equal(this.schemaMajor, that.schemaMajor)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.options, that.options)) {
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
      // Seeds with the class hash, then folds each field in with a multiplier of 31, letting int
      // overflow wrap. With a class hash of 10, a schemaMajor hash of 2 and an options hash of 3,
      // the result is (10*31+2)*31+3 = 9675.
      int hash = (AndroidCreateRequest.class.hashCode() * 31 + MessageUtils.hash((Long)this.schemaMajor)) * 31 + MessageUtils.hash(this.options);
      return hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AndroidCreateRequest(schemaMajor=");
      builder.append(this.schemaMajor);
      builder.append(", options=");
      builder.append(this.options);
      builder.append(")");
      return builder.toString();
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      return Arrays.asList(this.schemaMajor, this.options);
   }

   public static AndroidCreateRequest fromList(List<Object> list) {
      // A list with fewer than two elements fails in list.get. Index 1 must hold an
      // AndroidPlayerOptionsMessage or null, or the cast throws ClassCastException.
      return new AndroidCreateRequest(PigeonCodec.toLong(list.get(0)), (AndroidPlayerOptionsMessage) list.get(1));
   }
}
