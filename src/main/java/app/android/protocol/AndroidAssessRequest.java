/*
 * Pairs a source with load options for a compatibility question and converts the pair to and from
 * the two-element list the Pigeon channel carries. Equality and hashing fold both fields through
 * MessageUtils. toList and fromList must keep the same positions: source at 0 and options at 1.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

/**
 * Asks whether a source could be played with the given options, without loading it.
 */
public final class AndroidAssessRequest {
   public final AndroidSourceMessage source;
   public final LoadOptionsMessage options;

   public AndroidAssessRequest(AndroidSourceMessage source, LoadOptionsMessage options) {
      this.source = source;
      this.options = options;
   }

   @Override
   public final boolean equals(Object other) {
      // The exact-class test rejects null and any other type before the cast below, so that cast
      // cannot fail.
      if (other == null || !other.getClass().equals(AndroidAssessRequest.class)) {
         return false;
      }
      if (this == other) {
         return true;
      }
      AndroidAssessRequest that = (AndroidAssessRequest) other;
      return MessageUtils.equal(this.source, that.source) && MessageUtils.equal(this.options, that.options);
   }

   @Override
   public final int hashCode() {
      int result = AndroidAssessRequest.class.hashCode();
      result = 31 * result + MessageUtils.hash(this.source);
      result = 31 * result + MessageUtils.hash(this.options);
      return result;
   }

   @Override
   public final String toString() {
      return "AndroidAssessRequest(source=" + this.source + ", options=" + this.options + ")";
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      return Arrays.asList(this.source, this.options);
   }

   public static AndroidAssessRequest fromList(List<Object> list) {
      return new AndroidAssessRequest((AndroidSourceMessage) list.get(0), (LoadOptionsMessage) list.get(1));
   }
}
