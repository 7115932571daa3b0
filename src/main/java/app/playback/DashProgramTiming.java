/*
 * Value holder that pairs a list of time windows with an overall Rational duration. It is
 * compared, hashed and printed field by field.
 */
package app.playback;

import java.util.ArrayList;

public final class DashProgramTiming {
   /**
    * The list is stored by reference. Changing it after construction also changes the results of
    * equals and hashCode.
    */
   public final ArrayList<TimeWindow> windows;
   public final Rational duration;

   public DashProgramTiming(ArrayList<TimeWindow> windows, Rational duration) {
      super();
      this.windows = windows;
      this.duration = duration;
   }

   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof DashProgramTiming) {
            DashProgramTiming timing = (DashProgramTiming)other;
            if (this.windows.equals(timing.windows) && this.duration.equals(timing.duration)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public final int hashCode() {
      // The hash is windows.hashCode()*31 + duration.hashCode(), so swapping the contents of two
      // objects' fields changes the hash.
      return this.duration.hashCode() + this.windows.hashCode() * 31;
   }

   public final String toString() {
      StringBuilder builder = new StringBuilder("YlDashProgramTiming(windows=");
      builder.append(this.windows);
      builder.append(", duration=");
      builder.append(this.duration);
      builder.append(")");
      return builder.toString();
   }
}
