/*
 * Value pair of an id and a dash flag; equality and hash cover both fields.
 */
package app.playback;

import java.util.Objects;

public final class YlAudioIntent {
   public final String id;
   public final boolean dash;

   public YlAudioIntent(String id, boolean dash) {
      this.id = id;
      this.dash = dash;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof YlAudioIntent)) {
         return false;
      } else {
         YlAudioIntent intent = (YlAudioIntent)other;
         if (!Objects.equals(this.id, intent.id)) {
            return false;
         } else {
            return this.dash == intent.dash;
         }
      }
   }

   @Override
   public final int hashCode() {
      int idHash = this.id.hashCode();
      int dashHash = Boolean.hashCode(this.dash);
      // The usual scheme: 31 times the id hash plus the flag hash, so equal intents always hash
      // alike.
      return dashHash + idHash * 31;
   }

   @Override
   public final String toString() {
      return "YlAudioIntent(id=" + this.id + ", dash=" + this.dash + ")";
   }
}
