package app.playback;

import java.io.IOException;

/**
 * An HTTP response with a status the media path does not accept (a failed resume, too many
 * redirects). ErrorMapper reports it by the status.
 */
public final class HttpStatusException extends IOException {
   public final int status;

   public HttpStatusException(int status) {
      // The message carries the status, for example "HTTP 416".
      super("HTTP " + status);
      this.status = status;
   }
}
