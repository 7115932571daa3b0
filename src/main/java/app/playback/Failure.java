/*
 * Immutable failure marker that pairs an ErrorKind with an optional Throwable cause, giving both
 * value equality and a readable string form.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class Failure implements Marker {
   public final ErrorKind kind;
   public final Throwable cause;

   public Failure(ErrorKind kind, Throwable cause) {
      Intrinsics.checkNotNullParameter(kind, "kind");
      this.kind = kind;
      // The cause may be null; equality then matches only another Failure whose cause is also
      // null.
      this.cause = cause;
   }

   @Override
   public final boolean equals(Object object) {
      if (this == object) {
         return true;
      } else if (!(object instanceof Failure)) {
         return false;
      } else {
         Failure other = (Failure)object;
         // Kinds are compared by identity, which is exact for enum constants.
         if (this.kind != other.kind) {
            return false;
         } else if (!Intrinsics.areEqual(this.cause, other.cause)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public final int hashCode() {
      int kindHash = this.kind.hashCode();
      Throwable cause = this.cause;
      int causeHash;
      if (cause == null) {
         causeHash = 0;
      } else {
         causeHash = cause.hashCode();
      }

      // Standard 31-multiplier combination, so two Failures that are equal always produce the same
      // hash.
      return causeHash + kindHash * 31;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("Failed(kind=");
      builder.append(this.kind);
      builder.append(", cause=");
      builder.append(this.cause);
      builder.append(')');
      return builder.toString();
   }
}
