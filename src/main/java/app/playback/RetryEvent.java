/*
 * Immutable retry marker holding a retry index, the delay before that retry in milliseconds and
 * the time it was recorded. It offers value equality over all three fields and a readable string
 * form.
 */
package app.playback;

import app.util.StringBuilderFactory;

public final class RetryEvent implements Marker {
   public final long index;
   public final long delayMs;
   public final long occurredAtMs;

   public RetryEvent(long index, long delayMs, long occurredAtMs) {
      this.index = index;
      this.delayMs = delayMs;
      this.occurredAtMs = occurredAtMs;
   }

   @Override
   public final boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof RetryEvent)) {
         return false;
      } else {
         RetryEvent other = (RetryEvent)object;
         // Equality requires all three fields to match, including the timestamp, so two retries
         // with the same index and delay are still distinct events.
         if (this.index != other.index) {
            return false;
         } else if (this.delayMs != other.delayMs) {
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
      // Combines index, then delay, then timestamp with 31 multipliers, in the same field order
      // that equals checks.
      return (Long.hashCode(this.delayMs) + Long.hashCode(this.index) * 31) * 31 + Long.hashCode(this.occurredAtMs);
   }

   @Override
   public final String toString() {
      return StringBuilderFactory.start("Retry(index=", this.index, ", delayMs=").append(this.delayMs).append(", occurredAtMs=").append(this.occurredAtMs).append(")").toString();
   }
}
