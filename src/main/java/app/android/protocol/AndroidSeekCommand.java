/*
 * Carries a session id and a target position in milliseconds, and converts them to and from a
 * two-element channel list, with sessionId at index 0 and positionMs at index 1. sessionId has no
 * null check, so a command may carry a null session.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class AndroidSeekCommand {
   public final String sessionId;
   public final long positionMs;

   public AndroidSeekCommand(String sessionId, long positionMs) {
      this.sessionId = sessionId;
      this.positionMs = positionMs;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // An exact class match is required. sessionId is compared before positionMs, and a
      // difference returns false immediately.
      if (other != null && other.getClass().equals(AndroidSeekCommand.class)) {
         boolean same;
         if (this == other) {
            result = true;
         } else {
            AndroidSeekCommand that = (AndroidSeekCommand)other;
            if (MessageUtils.equal(this.sessionId, that.sessionId)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.positionMs, that.positionMs)) {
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
      // Folds sessionId and then positionMs onto the class hash. With hashes of 10, 4 and 7 the
      // result is (10*31+4)*31+7 = 9741.
      int hash = (AndroidSeekCommand.class.hashCode() * 31 + MessageUtils.hash(this.sessionId)) * 31
         + MessageUtils.hash(this.positionMs);
      return hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AndroidSeekCommand(sessionId=");
      builder.append(this.sessionId);
      builder.append(", positionMs=");
      builder.append(this.positionMs);
      builder.append(")");
      return builder.toString();
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      return Arrays.asList(this.sessionId, this.positionMs);
   }

   public static AndroidSeekCommand fromList(List<Object> list) {
      // Index 1 passes through PigeonCodec.toLong. Index 0 is cast to String, so a non-string
      // throws ClassCastException.
      return new AndroidSeekCommand((String) list.get(0), PigeonCodec.toLong(list.get(1)));
   }
}
