/*
 * Carries a DRM configuration, a cbcs flag and a timeout in milliseconds, and converts it to and
 * from the channel's positional list. The constructor takes timeoutMs first. The fields, toList
 * and fromList keep cbcs first, so index 0 is cbcs and index 1 is timeoutMs.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class AndroidDrmConfigMessage {
   public final boolean cbcs;
   public final long timeoutMs;

   /**
    * Arguments come in the reverse of the list order: new AndroidDrmConfigMessage(5000, true)
    * gives the list [true, 5000].
    */
   public AndroidDrmConfigMessage(long timeoutMs, boolean cbcs) {
      this.cbcs = cbcs;
      this.timeoutMs = timeoutMs;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // Only this exact class can match. cbcs is compared before timeoutMs, and the first
      // difference returns false.
      if (other != null && other.getClass().equals(AndroidDrmConfigMessage.class)) {
         boolean same;
         if (this == other) {
            result = true;
         } else {
            AndroidDrmConfigMessage that = (AndroidDrmConfigMessage)other;
            if (MessageUtils.equal(this.cbcs, that.cbcs)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.timeoutMs, that.timeoutMs)) {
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
      // Folds the class hash, then cbcs, then timeoutMs, multiplying by 31 at each step with int
      // wraparound.
      int hash = (AndroidDrmConfigMessage.class.hashCode() * 31 + MessageUtils.hash((Boolean)this.cbcs)) * 31
         + MessageUtils.hash(this.timeoutMs);
      return hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AndroidDrmConfigMessage(cbcs=");
      builder.append(this.cbcs);
      builder.append(", timeoutMs=");
      builder.append(this.timeoutMs);
      builder.append(")");
      return builder.toString();
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      // Both primitives are boxed, to Boolean and Long. Arrays.asList gives a fixed-size list:
      // elements can be replaced but not added or removed.
      return Arrays.asList(this.cbcs, this.timeoutMs);
   }

   public static AndroidDrmConfigMessage fromList(List<Object> list) {
      // Reads index 1 into the first constructor argument and index 0 into the second, which
      // undoes the swapped parameter order. A null at index 0 fails with NullPointerException when
      // it is unboxed to boolean.
      return new AndroidDrmConfigMessage(PigeonCodec.toLong(list.get(1)), ((Boolean) list.get(0)));
   }
}
