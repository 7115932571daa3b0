/*
 * Composite key made of a non-null uid object and a generation number. equals and hashCode both
 * use exactly these two fields.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class UidGenerationKey {
   public final Object uid;
   public final long generation;

   /**
    * The arguments come in the order generation, then uid. A null uid throws at construction.
    */
   public UidGenerationKey(long generation, Object uid) {
      Intrinsics.checkNotNullParameter(uid, "uid");
      this.uid = uid;
      this.generation = generation;
   }

   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof UidGenerationKey)) {
         return false;
      } else {
         UidGenerationKey key = (UidGenerationKey)other;
         if (!Intrinsics.areEqual(this.uid, key.uid)) {
            return false;
         } else {
            return this.generation == key.generation;
         }
      }
   }

   public final int hashCode() {
      // Example: a uid whose hash is 2, with generation 5, gives 5 + 2*31 = 67.
      return Long.hashCode(this.generation) + this.uid.hashCode() * 31;
   }

   public final String toString() {
      StringBuilder builder = new StringBuilder("Entry(uid=");
      builder.append(this.uid);
      builder.append(", generation=");
      builder.append(this.generation);
      builder.append(")");
      return builder.toString();
   }
}
