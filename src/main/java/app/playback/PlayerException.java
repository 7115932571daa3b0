package app.playback;

/**
 * Runtime failure carrying the RtmpErrorCode kind; the cause may be null.
 */
public final class PlayerException extends RuntimeException {
   public final RtmpErrorCode kind;

   public PlayerException(RtmpErrorCode kind) {
      this(kind, null);
   }

   public PlayerException(RtmpErrorCode kind, Throwable cause) {
      super(cause);
      this.kind = kind;
   }
}
