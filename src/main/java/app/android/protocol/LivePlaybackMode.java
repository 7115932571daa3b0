package app.android.protocol;

/**
 * Live playback mode a session can be switched to.
 */
public enum LivePlaybackMode {
   LOW_LATENCY(0),
   SMOOTH_PLAYBACK(1);

   /**
    * 11 selects LivePlaybackMode in EnumLookup.ofRaw.
    */
   public static final EnumLookup Companion = new EnumLookup(11);
   /** Kotlin's enum entries (the modes in order); not part of the wire form. */
   public static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
   public final int raw;

   LivePlaybackMode(int raw) {
      this.raw = raw;
   }
}
