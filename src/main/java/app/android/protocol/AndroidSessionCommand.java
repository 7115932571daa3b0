/*
 * Wraps a single session id and converts it to and from a one-element channel list.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class AndroidSessionCommand {
   public final String sessionId;

   public AndroidSessionCommand(String sessionId) {
      this.sessionId = sessionId;
   }

   @Override
   public final boolean equals(Object other) {
      boolean result;
      // An exact class match is required. After the identity check, equality is decided by the
      // single sessionId comparison.
      if (other != null && other.getClass().equals(AndroidSessionCommand.class)) {
         if (this == other) {
            result = true;
         } else {
            AndroidSessionCommand that = (AndroidSessionCommand)other;
            result = MessageUtils.equal(this.sessionId, that.sessionId);
         }
      } else {
         result = false;
      }

      return result;
   }

   @Override
   public final int hashCode() {
      // With a class hash of 10 and a sessionId hash of 4, the result is 10*31+4 = 314.
      int hash = AndroidSessionCommand.class.hashCode() * 31 + MessageUtils.hash(this.sessionId);
      return hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AndroidSessionCommand(sessionId=");
      builder.append(this.sessionId);
      builder.append(")");
      return builder.toString();
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      // A single String argument yields a one-element list. It is [null] when sessionId is null.
      return Arrays.asList(this.sessionId);
   }

   public static AndroidSessionCommand fromList(List<Object> list) {
      // An empty list fails in list.get(0), and any extra elements are ignored.
      return new AndroidSessionCommand((String) list.get(0));
   }
}
