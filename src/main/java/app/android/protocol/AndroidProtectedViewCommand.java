/*
 * Pairs a protected surface with a view id and converts the pair to and from a two-element channel
 * list, with the surface at index 0 and viewId at index 1. equals, hashCode and toString use the
 * same order, and the surface may be null.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class AndroidProtectedViewCommand {
   public final AndroidProtectedSurfaceMessage surface;
   public final long viewId;

   public AndroidProtectedViewCommand(AndroidProtectedSurfaceMessage surface, long viewId) {
      this.surface = surface;
      this.viewId = viewId;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // An exact class match is required. The surface is compared first, and a mismatch there
      // returns false before viewId is looked at.
      if (other != null && other.getClass().equals(AndroidProtectedViewCommand.class)) {
         boolean same;
         if (this == other) {
            result = true;
         } else {
            AndroidProtectedViewCommand that = (AndroidProtectedViewCommand)other;
            if (MessageUtils.equal(this.surface, that.surface)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.viewId, that.viewId)) {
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
      // Folds the surface and then viewId onto the class hash. With hashes of 5, 2 and 3 the
      // result is (5*31+2)*31+3 = 4870.
      int hash = (AndroidProtectedViewCommand.class.hashCode() * 31 + MessageUtils.hash(this.surface)) * 31
         + MessageUtils.hash(this.viewId);
      return hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AndroidProtectedViewCommand(surface=");
      builder.append(this.surface);
      builder.append(", viewId=");
      builder.append(this.viewId);
      builder.append(")");
      return builder.toString();
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      return Arrays.asList(this.surface, this.viewId);
   }

   public static AndroidProtectedViewCommand fromList(List<Object> list) {
      // Index 1 goes through PigeonCodec.toLong. Index 0 is cast to
      // AndroidProtectedSurfaceMessage, so any other type throws ClassCastException.
      return new AndroidProtectedViewCommand((AndroidProtectedSurfaceMessage) list.get(0), PigeonCodec.toLong(list.get(1)));
   }
}
