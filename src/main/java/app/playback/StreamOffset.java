/*
 * Immutable pair of two longs, startUs and offsetUs, compared, hashed and printed as
 * Stream(startUs=..., offsetUs=...).
 */
package app.playback;

import app.util.StringBuilderFactory;
import app.util.StringBuilderTails;

public final class StreamOffset {
   public final long startUs;
   public final long offsetUs;

   public StreamOffset(long startUs, long offsetUs) {
      super();
      this.startUs = startUs;
      this.offsetUs = offsetUs;
   }

   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof StreamOffset)) {
         return false;
      } else {
         StreamOffset offset = (StreamOffset)other;
         if (this.startUs != offset.startUs) {
            return false;
         } else {
            // Both fields must match, and startUs is checked first.
            return this.offsetUs == offset.offsetUs;
         }
      }
   }

   public final int hashCode() {
      // Example: startUs 1 and offsetUs 2 hash to 2 + 1*31 = 33.
      return Long.hashCode(this.offsetUs) + Long.hashCode(this.startUs) * 31;
   }

   public final String toString() {
      StringBuilder builder = StringBuilderFactory.start("Stream(startUs=", this.startUs, ", offsetUs=");
      return StringBuilderTails.finish(builder, this.offsetUs, ")");
   }
}
