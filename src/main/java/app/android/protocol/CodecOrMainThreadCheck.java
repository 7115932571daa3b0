package app.android.protocol;

import android.os.Looper;
import app.playback.PlayerException;
import app.playback.ErrorKind;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A no-argument function whose kind picks the body. Kinds 7, 8 and 11 build the Pigeon codec
 * for the Flutter API, the DRM host API and the player host API. Kind 3 is PlayerManager's frame gate:
 * every manager and session call must arrive on the main thread.
 */
public final class CodecOrMainThreadCheck implements Function0 {
   public final int kind;

   public CodecOrMainThreadCheck(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 3:
            // Calls off the main thread fail before touching any state.
            if (Looper.myLooper() != Looper.getMainLooper()) {
               // The call fails by throwing. It never returns a status, so the caller's state is
               // untouched.
               throw new PlayerException(ErrorKind.FAILED_PRECONDITION, null);
            }
            return Unit.INSTANCE;
         case 7:
         case 8:
         case 11:
            // Each call builds a new codec. The three kinds share one codec type.
            return new PigeonCodec();
         default:
            // Any other kind is a programming error and fails at once.
            throw new UnsupportedOperationException("kind " + this.kind);
      }
   }
}
