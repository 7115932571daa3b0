/*
 * Carries one load call as three fields (the request id, the source and the load options) and maps
 * them to and from the three-element list sent on the Pigeon channel. equals and hashCode cover
 * all three fields, the id included, so two loads of the same source with different ids are not
 * equal.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

/**
 * A load request: the id the reply and the state messages echo, the source and the load options.
 */
public final class AndroidLoadRequest {
   public final String loadRequestId;
   public final AndroidSourceMessage source;
   public final LoadOptionsMessage options;

   public AndroidLoadRequest(String loadRequestId, AndroidSourceMessage source, LoadOptionsMessage options) {
      this.loadRequestId = loadRequestId;
      this.source = source;
      this.options = options;
   }

   @Override
   public final boolean equals(Object other) {
      if (other == null || !other.getClass().equals(AndroidLoadRequest.class)) {
         return false;
      }
      if (this == other) {
         return true;
      }
      AndroidLoadRequest that = (AndroidLoadRequest) other;
      return MessageUtils.equal(this.loadRequestId, that.loadRequestId) && MessageUtils.equal(this.source, that.source) && MessageUtils.equal(this.options, that.options);
   }

   @Override
   public final int hashCode() {
      // Seeding with the class hash sets this type's hashes apart from other message types that
      // hold equal fields. Each field then folds in as result = 31 * result + hash, in declaration
      // order, matching equals.
      int result = AndroidLoadRequest.class.hashCode();
      result = 31 * result + MessageUtils.hash(this.loadRequestId);
      result = 31 * result + MessageUtils.hash(this.source);
      result = 31 * result + MessageUtils.hash(this.options);
      return result;
   }

   @Override
   public final String toString() {
      return "AndroidLoadRequest(loadRequestId=" + this.loadRequestId + ", source=" + this.source + ", options=" + this.options + ")";
   }

   /**
    * The list form sent on the channel: the fields in declaration order.
    */
   public final List<Object> toList() {
      return Arrays.asList(this.loadRequestId, this.source, this.options);
   }

   public static AndroidLoadRequest fromList(List<Object> list) {
      // Positions must match toList: id at 0, source at 1 and options at 2. A list shorter than
      // three elements throws IndexOutOfBoundsException, and a wrong element type throws
      // ClassCastException.
      return new AndroidLoadRequest((String) list.get(0), (AndroidSourceMessage) list.get(1), (LoadOptionsMessage) list.get(2));
   }
}
