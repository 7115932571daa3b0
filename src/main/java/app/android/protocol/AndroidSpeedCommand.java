/*
 * Carries a session id and a playback speed as a double, and converts them to and from a
 * two-element channel list, with sessionId at index 0 and speed at index 1. sessionId is not
 * null-checked.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class AndroidSpeedCommand {
   public final String sessionId;
   public final double speed;

   public AndroidSpeedCommand(String sessionId, double speed) {
      this.sessionId = sessionId;
      this.speed = speed;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // Only this exact class is equal. sessionId is compared before speed, and the first mismatch
      // returns false.
      if (other != null && other.getClass().equals(AndroidSpeedCommand.class)) {
         boolean same;
         if (this == other) {
            result = true;
         } else {
            AndroidSpeedCommand that = (AndroidSpeedCommand)other;
            if (MessageUtils.equal(this.sessionId, that.sessionId)) {
               same = true;
            } else {
               same = false;
            }

            result = same;
            if (!same) {
               return result;
            }

            if (MessageUtils.equal(this.speed, that.speed)) {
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
      // Folds sessionId and then speed onto the class hash. With hashes of 10, 4 and 1 the result
      // is (10*31+4)*31+1 = 9735.
      int hash = (AndroidSpeedCommand.class.hashCode() * 31 + MessageUtils.hash(this.sessionId)) * 31
         + MessageUtils.hash(this.speed);
      return hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AndroidSpeedCommand(sessionId=");
      builder.append(this.sessionId);
      builder.append(", speed=");
      builder.append(this.speed);
      builder.append(")");
      return builder.toString();
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      // speed is boxed to Double in a fixed-size list.
      return Arrays.asList(this.sessionId, this.speed);
   }

   public static AndroidSpeedCommand fromList(List<Object> list) {
      // Index 1 is cast to Double, so an integer value throws ClassCastException and a null throws
      // NullPointerException on unboxing.
      return new AndroidSpeedCommand((String) list.get(0), ((Double) list.get(1)));
   }
}
