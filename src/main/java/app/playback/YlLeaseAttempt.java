/*
 * Immutable pair of a generation and a deadline in milliseconds. Two attempts are equal only if
 * both values match.
 */
package app.playback;

public final class YlLeaseAttempt {
   public final long generation;
   public final long deadlineMs;

   public YlLeaseAttempt(long generation, long deadlineMs) {
      this.generation = generation;
      this.deadlineMs = deadlineMs;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof YlLeaseAttempt)) {
         return false;
      } else {
         YlLeaseAttempt attempt = (YlLeaseAttempt)other;
         if (this.generation != attempt.generation) {
            return false;
         } else {
            return this.deadlineMs == attempt.deadlineMs;
         }
      }
   }

   @Override
   public final int hashCode() {
      int generationHash = Long.hashCode(this.generation);
      int deadlineHash = Long.hashCode(this.deadlineMs);
      // The hash is 31 times the generation hash plus the deadline hash, so equal attempts always
      // hash alike.
      return deadlineHash + generationHash * 31;
   }

   @Override
   public final String toString() {
      // Generation 3 with deadline 5000 prints as YlLeaseAttempt(generation=3, deadlineMs=5000).
      StringBuilder builder = new StringBuilder("YlLeaseAttempt(generation=");
      builder.append(this.generation);
      builder.append(", deadlineMs=");
      builder.append(this.deadlineMs);
      builder.append(')');
      return builder.toString();
   }
}
