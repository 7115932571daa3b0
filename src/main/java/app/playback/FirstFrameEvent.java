/*
 * Immutable marker recording that a first frame reached a given output, together with the time in
 * milliseconds at which it happened.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class FirstFrameEvent implements Marker {
   public final OutputToken output;
   public final long occurredAtMs;

   public FirstFrameEvent(OutputToken output, long occurredAtMs) {
      Intrinsics.checkNotNullParameter(output, "output");
      this.output = output;
      this.occurredAtMs = occurredAtMs;
   }

   @Override
   public final boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof FirstFrameEvent)) {
         return false;
      } else {
         FirstFrameEvent other = (FirstFrameEvent)object;
         // The output token is compared with its own equals, so equality depends on how
         // OutputToken defines it.
         if (!Intrinsics.areEqual(this.output, other.output)) {
            return false;
         } else if (this.occurredAtMs != other.occurredAtMs) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Folds the timestamp into the output hash with the usual 31 multiplier, matching the two
      // fields that equals compares.
      return Long.hashCode(this.occurredAtMs) + this.output.hashCode() * 31;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("FirstFrame(output=");
      builder.append(this.output);
      builder.append(", occurredAtMs=");
      builder.append(this.occurredAtMs);
      builder.append(')');
      return builder.toString();
   }
}
