package app.playback;

import java.io.ByteArrayOutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.playback.ProtocolChecks;

/**
 * Writes the answer to a ping request: user control event type 7 (bytes 0 and 7), then the
 * request's timestamp as an unsigned 32-bit value.
 */
public final class PingResponseWriter implements Function1 {
   public final long timestamp;

   public PingResponseWriter(long timestamp) {
      this.timestamp = timestamp;
   }

   @Override
   public final Object invoke(Object value) {
      // Any other argument type fails with ClassCastException before anything is written.
      ByteArrayOutputStream stream = (ByteArrayOutputStream)value;
      stream.write(0);
      stream.write(7);
      // Four bytes follow the two type bytes, so each response body is six bytes.
      ProtocolChecks.writeUInt32(stream, this.timestamp);
      return Unit.INSTANCE;
   }
}
