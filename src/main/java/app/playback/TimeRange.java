/*
 * Immutable pair of Rational start and end points with value equality and a readable form. Neither
 * the constructor nor any method checks the order of the endpoints.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class TimeRange {
   public final Rational start;
   public final Rational end;

   public TimeRange(Rational start, Rational end) {
      this.start = start;
      this.end = end;
   }

   @Override
   public final boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof TimeRange)) {
         return false;
      } else {
         TimeRange other = (TimeRange)object;
         // Relies on Rational's field-wise equals, so endpoints built through
         // Rational.Companion.of compare by numeric value.
         if (!Intrinsics.areEqual(this.start, other.start)) {
            return false;
         } else if (!Intrinsics.areEqual(this.end, other.end)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Combines start and end hashes with a 31 multiplier, in the same order equals uses.
      return this.end.hashCode() + this.start.hashCode() * 31;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("Range(start=");
      builder.append(this.start);
      builder.append(", end=");
      builder.append(this.end);
      builder.append(')');
      return builder.toString();
   }
}
