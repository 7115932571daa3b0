/*
 * Holds the messenger and channel suffix for calls sent toward Flutter, plus one codec shared by
 * every instance. The static block resolves the lazy codec as soon as the class loads, so codec
 * and codec$delegate.getValue() return the same object.
 */
package app.android.protocol;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class AndroidPlayerFlutterApi {
   public static final Lazy codec$delegate;
   /** The codec itself, for Kotlin callers (AndroidPlayerFlutterApi.codec). */
   public static final MessageCodec<Object> codec;
   public final BinaryMessenger binaryMessenger;
   public final String messageChannelSuffix;

   static {
      codec$delegate = LazyKt.lazy(new CodecOrMainThreadCheck(7));
      codec = (MessageCodec<Object>) codec$delegate.getValue();
   }

   public AndroidPlayerFlutterApi(BinaryMessenger binaryMessenger, String messageChannelSuffix) {
      Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
      Intrinsics.checkNotNullParameter(messageChannelSuffix, "messageChannelSuffix");
      // The suffix is stored exactly as given; no leading dot is added here.
      this.binaryMessenger = binaryMessenger;
      this.messageChannelSuffix = messageChannelSuffix;
   }
}
