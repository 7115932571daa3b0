package app.playback;

import java.io.IOException;

/**
 * A response that could not be used. ErrorMapper reports it as INVALID_RESPONSE and keeps the
 * HTTP status when there is one.
 */
public final class ResponseException extends IOException {
   public final Integer status;

   /**
    * A null status means there was no HTTP status to keep.
    */
   public ResponseException(Integer status) {
      this.status = status;
   }
}
