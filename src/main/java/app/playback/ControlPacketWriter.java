package app.playback;

import java.io.ByteArrayOutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import app.playback.ProtocolChecks;

/**
 * Writes a control packet: bytes 0 and 7, then the seek offset as a long.
 */
public final class ControlPacketWriter implements Function1 {
   public final long seekOffset;

   public ControlPacketWriter(long seekOffset) {
      this.seekOffset = seekOffset;
   }

   @Override
   public final Object invoke(Object value) {
      ByteArrayOutputStream stream = (ByteArrayOutputStream)value;
      stream.write(0);
      stream.write(7);
      ProtocolChecks.writeUInt32(stream, this.seekOffset);
      return Unit.INSTANCE;
   }
}
