/*
 * Media3 metadata entry carrying a list of covered ranges, so it can travel inside a Metadata
 * object. Equality and hashing delegate entirely to the list.
 */
package app.playback;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import androidx.media3.common.Metadata;

public final class VideoCoverage implements Metadata.Entry {
   public final List ranges;

   public VideoCoverage(List ranges) {
      this.ranges = ranges;
   }

   @Override
   public final boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof VideoCoverage)) {
         return false;
      } else if (!Intrinsics.areEqual(this.ranges, ((VideoCoverage)object).ranges)) {
         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      return this.ranges.hashCode();
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("YlDashVideoCoverage(ranges=");
      builder.append(this.ranges);
      builder.append(')');
      return builder.toString();
   }
}
