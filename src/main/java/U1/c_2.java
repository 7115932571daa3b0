package U1;

import app.android.protocol.PigeonCodec;
import android.os.Looper;
import app.playback.AudioDecodeException;
import app.playback.ErrorKind;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * R8 lambda group: the int picks the lambda. Kinds 7, 8 and 11 build the Pigeon codec for the
 * Flutter API, the DRM host API and the player host API. Kind 3 is PlayerManager's frame gate:
 * every manager and session call must arrive on the main thread.
 */
public final class c_2 implements Function0 {
   public final int kind;

   public c_2(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 3:
            // Calls off the main thread fail before touching any state.
            if (Looper.myLooper() != Looper.getMainLooper()) {
               throw new AudioDecodeException(ErrorKind.FAILED_PRECONDITION, null);
            }
            return Unit.INSTANCE;
         case 7:
         case 8:
         case 11:
            return new PigeonCodec();
         default:
            throw new UnsupportedOperationException("U1.c_2 kind " + this.kind);
      }
   }
}
