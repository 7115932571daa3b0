package app.playback;

/**
 * Runtime failure carrying the ErrorKind kind; the cause may be null.
 */
public final class AudioDecodeException extends RuntimeException {
   public final ErrorKind kind;

   public AudioDecodeException(ErrorKind kind) {
      this(kind, null);
   }

   public AudioDecodeException(ErrorKind kind, Throwable cause) {
      super(cause);
      this.kind = kind;
   }
}
