package app.playback;

/**
 * Runtime failure carrying the RtmpErrorCode kind; the cause may be null.
 */
public final class AudioDecodeException extends RuntimeException {
   public final RtmpErrorCode kind;

   public AudioDecodeException(RtmpErrorCode kind) {
      this(kind, null);
   }

   public AudioDecodeException(RtmpErrorCode kind, Throwable cause) {
      super(cause);
      this.kind = kind;
   }
}
