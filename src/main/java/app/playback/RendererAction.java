package app.playback;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import dev.beltezo.yl_player_android.YlFfmpegBridge;

public final class RendererAction implements Function1 {

   public final int kind;
   public final FfmpegPlayer owner;

   public RendererAction(FfmpegPlayer owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object invoke(Object obj) {
      switch(this.kind){
         case  0 : {
            Packet packet = (Packet) obj;
            owner.requireSession();
            Intrinsics.checkNotNullParameter(packet, "packet");
            throw new IllegalStateException("Required value was null.");
         }
         case  1 : {
            ((Long) obj).longValue();
            // Kind 1 ignores the value of its numeric argument. It asks the native bridge to
            // render a software video frame for the handle of the session that requireSession
            // returns.
            NativeMediaExtractor extractor =  owner.requireSession();
            YlFfmpegBridge bridge = YlFfmpegBridge.INSTANCE;
            return bridge.nativeRenderSoftwareVideoFrame(extractor.handle);
         }
         // Any other kind reports whether the owner currently has a session id. The argument is
         // only cast to StreamInfo and is not otherwise used.
         default:
            StreamInfo request = (StreamInfo) obj;
            return owner.sessionId != null;
      }
   }
}
