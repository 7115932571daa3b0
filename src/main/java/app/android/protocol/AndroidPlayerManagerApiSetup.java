/*
 * Registers or clears the handler for the player manager's open channel on a Flutter
 * BinaryMessenger. Each incoming message is a list whose first element is the create request. The
 * handler calls open on the given api within the same call and sends one reply, either the wrapped
 * snapshot or the wrapped exception.
 */
package app.android.protocol;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/**
 * Companion of AndroidPlayerManagerApi: binds open to its channel. The call is synchronous, and it
 * replies [snapshot] or the error list.
 */
public final class AndroidPlayerManagerApiSetup {
   public static final AndroidPlayerManagerApiSetup INSTANCE = new AndroidPlayerManagerApiSetup();

   /**
    * The Kotlin default-argument form: no suffix.
    */
   public static void setUp(AndroidPlayerManagerApiSetup companion, BinaryMessenger binaryMessenger, AndroidPlayerManagerApi api) {
      setUp(binaryMessenger, api, "");
   }

   // A null api clears the handler.
   public static void setUp(BinaryMessenger binaryMessenger, final AndroidPlayerManagerApi api, String messageChannelSuffix) {
      Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
      Intrinsics.checkNotNullParameter(messageChannelSuffix, "messageChannelSuffix");
      // A non-empty suffix is joined with a dot, so the suffix "2" gives a channel name ending in
      // "AndroidPlayerManagerApi.open.2". An empty suffix leaves the base name unchanged.
      String separatedSuffix = messageChannelSuffix.length() > 0 ? "." + messageChannelSuffix : "";
      BasicMessageChannel<Object> openChannel = new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerManagerApi.open" + separatedSuffix, new PigeonCodec());
      if (api != null) {
         openChannel.setMessageHandler((message, reply) -> {
            AndroidCreateRequest request = (AndroidCreateRequest) ((List) message).get(0);
            List<Object> wrapped;
            try {
               wrapped = PigeonUtils.wrapResult(api.open(request));
            } catch (Throwable exception) {
               wrapped = PigeonUtils.wrapError(exception);
            }
            reply.reply(wrapped);
         });
      } else {
         openChannel.setMessageHandler(null);
      }
   }
}
