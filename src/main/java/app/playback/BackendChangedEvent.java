/*
 * Immutable event recording when playback switched backends. The previous engine kind is always
 * MEDIA3 and the current one is always MANAGED_FALLBACK, so only occurredAtMs varies between
 * instances and decides equality.
 */
package app.playback;

import app.android.protocol.EngineKind;
import app.util.StringBuilderTails;

public final class BackendChangedEvent implements Marker {

   public final long occurredAtMs;

   public BackendChangedEvent(long occurredAtMs) {
      super();
      this.occurredAtMs = occurredAtMs;
   }

   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof BackendChangedEvent) {
            BackendChangedEvent event = (BackendChangedEvent)other;

            if (this.occurredAtMs == event.occurredAtMs) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public final int hashCode() {
      // The engine-kind terms are constants, so any two events with the same occurredAtMs hash
      // alike, which matches equals.
      return Long.hashCode(this.occurredAtMs) + (EngineKind.MANAGED_FALLBACK.hashCode() + EngineKind.MEDIA3.hashCode() * 31) * 31;
   }

   public final String toString() {
      StringBuilder builder = new StringBuilder("BackendChanged(previous=");
      builder.append(EngineKind.MEDIA3);
      builder.append(", current=");
      builder.append(EngineKind.MANAGED_FALLBACK);
      builder.append(", occurredAtMs=");
      return StringBuilderTails.finish(builder, this.occurredAtMs, ")");
   }
}
