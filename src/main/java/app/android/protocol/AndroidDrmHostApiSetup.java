/*
 * Registers the handlers that answer the three DRM host calls, cancelProtectedLoad,
 * attachProtectedView and detachProtectedView, on a Flutter binary messenger. setUp builds one
 * BasicMessageChannel per call, named from the fixed call name plus an optional suffix. All three
 * channels share one lazily built codec. Calling setUp again with the same messenger and suffix
 * replaces the earlier handlers, because a messenger keeps one handler per channel name.
 */
package app.android.protocol;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import app.android.protocol.AndroidDrmHostApiProvider;

public final class AndroidDrmHostApiSetup {
   public static final AndroidDrmHostApiSetup INSTANCE = new AndroidDrmHostApiSetup();

   /**
    * Built on the first getValue and then reused. Kotlin's lazy synchronizes that first build by
    * default.
    */
   public static final Lazy codec$delegate = LazyKt.lazy(new CodecOrMainThreadCheck(8));

   // Binds every DRM host API method to its channel; a null api clears the handlers.
   public static void setUp(BinaryMessenger binaryMessenger, final AndroidDrmHostApiProvider api, String messageChannelSuffix) {
      Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
      Intrinsics.checkNotNullParameter(messageChannelSuffix, "messageChannelSuffix");
      String separatedSuffix;
      // A non-empty suffix gets a leading dot, so suffix "main" yields names ending in
      // ".cancelProtectedLoad.main". An empty suffix leaves the base names unchanged.
      if (messageChannelSuffix.length() > 0) {
         StringBuilder suffixBuilder = new StringBuilder(".");
         suffixBuilder.append(messageChannelSuffix);
         separatedSuffix = suffixBuilder.toString();
      } else {
         separatedSuffix = "";
      }

      // The same Lazy is read for all three channels, so they all receive the one codec instance.
      Lazy codec = codec$delegate;
      BasicMessageChannel cancelProtectedLoadChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidDrmHostApi.cancelProtectedLoad" + separatedSuffix, (MessageCodec)codec.getValue());
      if (api != null) {
         // Each channel passes a distinct number to DrmHostApiHandler (0, 1, 2); keep each pairing if the
         // channels change.
         cancelProtectedLoadChannel.setMessageHandler(new DrmHostApiHandler(api, 0));
      } else {
         cancelProtectedLoadChannel.setMessageHandler(null);
      }

      BasicMessageChannel attachProtectedViewChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidDrmHostApi.attachProtectedView" + separatedSuffix, (MessageCodec)codec.getValue());
      if (api != null) {
         attachProtectedViewChannel.setMessageHandler(new DrmHostApiHandler(api, 1));
      } else {
         attachProtectedViewChannel.setMessageHandler(null);
      }

      BasicMessageChannel detachProtectedViewChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidDrmHostApi.detachProtectedView" + separatedSuffix, (MessageCodec)codec.getValue());
      if (api != null) {
         detachProtectedViewChannel.setMessageHandler(new DrmHostApiHandler(api, 2));
      } else {
         detachProtectedViewChannel.setMessageHandler(null);
      }
   }
}
