package app.android.protocol;

/**
 * Live playback mode a session can be switched to.
 */
public enum LivePlaybackMode {
   LOW_LATENCY(0),
   SMOOTH_PLAYBACK(1);

   public static final EnumLookup Companion = new EnumLookup(11);
   public final int raw;

   LivePlaybackMode(int raw) {
      this.raw = raw;
   }
}
