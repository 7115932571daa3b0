/*
 * Holds a protected surface together with a view id, a revision and an attached flag, and converts
 * them to and from a four-element channel list. The nested surface occupies the single slot at
 * index 0 as an object. All members use the order surface, viewId, revision, attached. None of the
 * fields is null-checked, so the surface may be null.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class AndroidProtectedViewAck {
   public final AndroidProtectedSurfaceMessage surface;
   public final long viewId;
   public final long revision;
   public final boolean attached;

   public AndroidProtectedViewAck(AndroidProtectedSurfaceMessage surface, long viewId, long revision, boolean attached) {
      this.surface = surface;
      this.viewId = viewId;
      this.revision = revision;
      this.attached = attached;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // Only this exact class can be equal. After the identity check, the first of the four fields
      // that differs returns false.
      if (other != null && other.getClass().equals(AndroidProtectedViewAck.class)) {
         boolean same;
         if (this == other) {
            result = true;
         } else {
            AndroidProtectedViewAck that = (AndroidProtectedViewAck)other;
            // The surface comparison goes through MessageUtils.equal, so two acks whose surfaces
            // it reports unequal differ even when view id, revision and flag all match.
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

            if (MessageUtils.equal(this.revision, that.revision)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.attached, that.attached)) {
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
      // Folds surface, viewId, revision and attached onto the class hash, multiplying by 31 with
      // int wraparound. For example, hashes of 1, 2, 3, 4 and 5 in that order give
      // (((1*31+2)*31+3)*31+4)*31+5 = 986115.
      int hash = (((AndroidProtectedViewAck.class.hashCode() * 31 + MessageUtils.hash(this.surface)) * 31 + MessageUtils.hash(this.viewId)) * 31 + MessageUtils.hash(this.revision))
            * 31
         + MessageUtils.hash((Boolean)this.attached);
      return hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AndroidProtectedViewAck(surface=");
      builder.append(this.surface);
      builder.append(", viewId=");
      builder.append(this.viewId);
      builder.append(", revision=");
      builder.append(this.revision);
      builder.append(", attached=");
      builder.append(this.attached);
      builder.append(")");
      return builder.toString();
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      // viewId and revision are boxed to Long and attached to Boolean, in a fixed-size list.
      return Arrays.asList(this.surface, this.viewId, this.revision, this.attached);
   }

   public static AndroidProtectedViewAck fromList(List<Object> list) {
      // Indices 1 and 2 pass through PigeonCodec.toLong. A null at index 3 throws
      // NullPointerException when unboxed to boolean, and a non-Boolean there throws
      // ClassCastException.
      return new AndroidProtectedViewAck((AndroidProtectedSurfaceMessage) list.get(0), PigeonCodec.toLong(list.get(1)), PigeonCodec.toLong(list.get(2)), ((Boolean) list.get(3)));
   }
}
