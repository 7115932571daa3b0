package app.android.protocol;

/**
 * Playback status reported in the state messages.
 */
public enum PlaybackStatus {
   /**
    * raw is the wire value sent in state messages; IDLE is 0 and FAILED is 7.
    */
   IDLE(0),
   LOADING(1),
   BUFFERING(2),
   READY(3),
   PLAYING(4),
   PAUSED(5),
   COMPLETED(6),
   FAILED(7);

   public static final EnumLookup Companion = new EnumLookup(10);
   public final int raw;

   PlaybackStatus(int raw) {
      this.raw = raw;
   }
}
