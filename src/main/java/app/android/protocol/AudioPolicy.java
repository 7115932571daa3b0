package app.android.protocol;

/**
 * Who manages audio focus. The raw values are wire values (order is a guess: only the two names are read).
 */
public enum AudioPolicy {
   APP_MANAGED(0),
   PLUGIN_MANAGED_MEDIA_PLAYBACK(1);

   /**
    * 0 selects AudioPolicy in EnumLookup.ofRaw. The raw values, not the ordinals, go on the wire.
    */
   public static final EnumLookup Companion = new EnumLookup(0);
   public final int raw;

   AudioPolicy(int raw) {
      this.raw = raw;
   }
}
