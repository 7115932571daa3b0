/*
 * Identifies a protected surface by player id, surface id, session id and generation, and converts
 * it to and from a four-element channel list. The constructor takes generation before sessionId.
 * The fields, the list, equals, hashCode and toString put sessionId third and generation fourth.
 * sessionId is the only field checked for null.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import util.MessageUtils;

public final class AndroidProtectedSurfaceMessage {
   public final long playerId;
   public final long surfaceId;
   public final String sessionId;
   public final long generation;

   /**
    * The argument order differs from the list order: new AndroidProtectedSurfaceMessage(7, 3, 2,
    * "s") gives the list [7, 3, "s", 2].
    */
   public AndroidProtectedSurfaceMessage(long playerId, long surfaceId, long generation, String sessionId) {
      // Runs before any assignment, so a null sessionId throws and no instance is made.
      Intrinsics.checkNotNullParameter(sessionId, "sessionId");
      this.playerId = playerId;
      this.surfaceId = surfaceId;
      this.sessionId = sessionId;
      this.generation = generation;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // Only this exact class matches. playerId, surfaceId, sessionId and generation are compared
      // in that order, and the first mismatch returns false.
      if (other != null && other.getClass().equals(AndroidProtectedSurfaceMessage.class)) {
         boolean same;
         if (this == other) {
            result = true;
         } else {
            AndroidProtectedSurfaceMessage that = (AndroidProtectedSurfaceMessage)other;
            if (MessageUtils.equal(this.playerId, that.playerId)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.surfaceId, that.surfaceId)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.sessionId, that.sessionId)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.generation, that.generation)) {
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
      // Folds playerId, surfaceId, sessionId and generation onto the class hash in that order,
      // multiplying by 31 at each step with int wraparound.
      int hash = (((AndroidProtectedSurfaceMessage.class.hashCode() * 31 + MessageUtils.hash(this.playerId)) * 31 + MessageUtils.hash(this.surfaceId)) * 31
            + MessageUtils.hash(this.sessionId))
         * 31
         + MessageUtils.hash(this.generation);
      return hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AndroidProtectedSurfaceMessage(playerId=");
      builder.append(this.playerId);
      builder.append(", surfaceId=");
      builder.append(this.surfaceId);
      builder.append(", sessionId=");
      builder.append(this.sessionId);
      builder.append(", generation=");
      builder.append(this.generation);
      builder.append(")");
      return builder.toString();
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      // The three longs are boxed to Long. sessionId sits at index 2, matching the field order
      // rather than the constructor order.
      return Arrays.asList(this.playerId, this.surfaceId, this.sessionId, this.generation);
   }

   public static AndroidProtectedSurfaceMessage fromList(List<Object> list) {
      // Reads index 3 as generation into the third argument and index 2 as sessionId into the
      // fourth, which undoes the constructor's swapped order. For example, [7, 3, "s", 2] becomes
      // playerId 7, surfaceId 3, sessionId "s", generation 2.
      return new AndroidProtectedSurfaceMessage(PigeonCodec.toLong(list.get(0)), PigeonCodec.toLong(list.get(1)), PigeonCodec.toLong(list.get(3)), (String) list.get(2));
   }
}
