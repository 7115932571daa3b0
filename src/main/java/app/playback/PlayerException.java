package app.playback;

/**
 * Runtime failure carrying the ErrorKind kind; the cause may be null.
 */
public final class PlayerException extends RuntimeException {
   public final ErrorKind kind;

   public PlayerException(ErrorKind kind) {
      this(kind, null);
   }

   public PlayerException(ErrorKind kind, Throwable cause) {
      // With a null cause the message is null; otherwise it is the cause's toString().
      super(cause);
      this.kind = kind;
   }
}
