/*
 * Identifies one DRM exchange by a protected surface, a load request id, an epoch, a request id
 * and an exchange id, and converts it to and from the channel's five-element list. Only exchangeId
 * is checked for null; the surface and loadRequestId may be null and still compare, hash and
 * print. equals, hashCode, toString, toList and fromList all use the same field order, so a field
 * that is added or moved must take the same place in each.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import util.MessageUtils;

public final class AndroidDrmExchangeId {
   /**
    * The surface is compared and hashed through MessageUtils like the other fields, so two ids
    * match only when MessageUtils.equal reports their surfaces equal.
    */
   public final AndroidProtectedSurfaceMessage surface;
   public final String loadRequestId;
   public final long epoch;
   public final long requestId;
   public final String exchangeId;

   public AndroidDrmExchangeId(AndroidProtectedSurfaceMessage surface, String loadRequestId, long epoch, long requestId, String exchangeId) {
      // The check runs before any field is set, so a null exchangeId throws and no object is
      // built.
      Intrinsics.checkNotNullParameter(exchangeId, "exchangeId");
      this.surface = surface;
      this.loadRequestId = loadRequestId;
      this.epoch = epoch;
      this.requestId = requestId;
      this.exchangeId = exchangeId;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // The class must match exactly, so no other type is equal, even one with equal field values.
      // Fields are checked from surface to exchangeId, and the first mismatch returns false.
      if (other != null && other.getClass().equals(AndroidDrmExchangeId.class)) {
         boolean same;
         if (this == other) {
            result = true;
         } else {
            AndroidDrmExchangeId that = (AndroidDrmExchangeId)other;
            if (MessageUtils.equal(this.surface, that.surface)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.loadRequestId, that.loadRequestId)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.epoch, that.epoch)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.requestId, that.requestId)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.exchangeId, that.exchangeId)) {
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
      // Folds the five fields onto the class hash in declaration order, multiplying by 31 at each
      // step with int wraparound. equals compares the same five fields, so two ids it calls equal
      // also hash alike.
      int hash = ((((AndroidDrmExchangeId.class.hashCode() * 31 + MessageUtils.hash(this.surface)) * 31
               + MessageUtils.hash(this.loadRequestId))
            * 31
            + MessageUtils.hash(this.epoch))
         * 31
         + MessageUtils.hash(this.requestId))
      * 31
      + MessageUtils.hash(this.exchangeId);
      return hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AndroidDrmExchangeId(surface=");
      builder.append(this.surface);
      builder.append(", loadRequestId=");
      builder.append(this.loadRequestId);
      builder.append(", epoch=");
      builder.append(this.epoch);
      builder.append(", requestId=");
      builder.append(this.requestId);
      builder.append(", exchangeId=");
      builder.append(this.exchangeId);
      builder.append(")");
      return builder.toString();
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      // epoch and requestId are boxed to Long. The list holds the surface object itself in slot 0.
      return Arrays.asList(this.surface, this.loadRequestId, this.epoch, this.requestId, this.exchangeId);
   }

   public static AndroidDrmExchangeId fromList(List<Object> list) {
      // Index 2 is epoch and index 3 is requestId, and both pass through PigeonCodec.toLong. Both
      // are longs, so swapping them in the list raises no type error and simply yields a different
      // id.
      return new AndroidDrmExchangeId((AndroidProtectedSurfaceMessage) list.get(0), (String) list.get(1), PigeonCodec.toLong(list.get(2)), PigeonCodec.toLong(list.get(3)), (String) list.get(4));
   }
}
