/*
 * Immutable triple of Rational values, start, end and declaredEnd, with field-by-field equality,
 * hashing and text form.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class TimeWindow {
   public final Rational start;
   public final Rational end;
   public final Rational declaredEnd;

   public TimeWindow(Rational start, Rational end, Rational declaredEnd) {
      this.start = start;
      this.end = end;
      this.declaredEnd = declaredEnd;
   }

   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TimeWindow)) {
         return false;
      } else {
         TimeWindow window = (TimeWindow)other;
         // Fields are compared in the order start, end, declaredEnd, stopping at the first
         // difference.
         if (!Intrinsics.areEqual(this.start, window.start)) {
            return false;
         } else if (!Intrinsics.areEqual(this.end, window.end)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.declaredEnd, window.declaredEnd);
         }
      }
   }

   public final int hashCode() {
      // Example: field hashes of 1, 2 and 3 for start, end and declaredEnd combine to (1*31 +
      // 2)*31 + 3 = 1026.
      return this.declaredEnd.hashCode() + (this.end.hashCode() + this.start.hashCode() * 31) * 31;
   }

   public final String toString() {
      StringBuilder builder = new StringBuilder("Window(start=");
      builder.append(this.start);
      builder.append(", end=");
      builder.append(this.end);
      builder.append(", declaredEnd=");
      builder.append(this.declaredEnd);
      builder.append(")");
      return builder.toString();
   }
}
