/*
 * Carries a width and a height as doubles and converts them to and from a two-element channel
 * list, with width at index 0 and height at index 1.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class AndroidSizeMessage {
   public final double width;
   public final double height;

   public AndroidSizeMessage(double width, double height) {
      this.width = width;
      this.height = height;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // Only this exact class matches. width is compared before height through MessageUtils.equal,
      // and the first mismatch returns false.
      if (other != null && other.getClass().equals(AndroidSizeMessage.class)) {
         boolean same;
         if (this == other) {
            result = true;
         } else {
            AndroidSizeMessage that = (AndroidSizeMessage)other;
            if (MessageUtils.equal(this.width, that.width)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.height, that.height)) {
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
      // Folds width and then height onto the class hash. With hashes of 2, 3 and 5 the result is
      // (2*31+3)*31+5 = 2020.
      int hash = (AndroidSizeMessage.class.hashCode() * 31 + MessageUtils.hash(this.width)) * 31 + MessageUtils.hash(this.height);
      return hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AndroidSizeMessage(width=");
      builder.append(this.width);
      builder.append(", height=");
      builder.append(this.height);
      builder.append(")");
      return builder.toString();
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      // Both doubles are boxed to Double in a fixed-size list.
      return Arrays.asList(this.width, this.height);
   }

   public static AndroidSizeMessage fromList(List<Object> list) {
      // Both entries are cast to Double. An Integer or Long in the list throws ClassCastException
      // rather than being converted, and a null throws NullPointerException on unboxing.
      return new AndroidSizeMessage(((Double) list.get(0)), ((Double) list.get(1)));
   }
}
