/*
 * Registers handlers for the fifteen player host calls, from attach through dispose, on a Flutter
 * binary messenger. setUp creates one BasicMessageChannel per call, named from the fixed call name
 * plus an optional suffix. Each channel gets a CommandHandler built from the same api and a
 * distinct number, so that number is all that tells the handlers apart. Every channel takes its
 * codec from getMessageCodec, which resolves a single lazily built instance. Calling setUp again
 * with the same messenger and suffix replaces the earlier handlers.
 */
package app.android.protocol;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import app.android.protocol.PlayerApi;

public final class AndroidPlayerHostApiSetup {
   public static final AndroidPlayerHostApiSetup INSTANCE = new AndroidPlayerHostApiSetup();

   /**
    * Resolved on the first getMessageCodec call rather than at class load, and then shared by
    * every channel.
    */
   public static final Lazy hostApiCodec$delegate;

   static {
      hostApiCodec$delegate = LazyKt.lazy(new CodecOrMainThreadCheck(11));
   }

   /**
    * Returns the same codec instance after the first call. Kotlin's lazy guards that first build
    * with a lock by default.
    */
   public static MessageCodec getMessageCodec() {
      return (MessageCodec)hostApiCodec$delegate.getValue();
   }

   // Binds every host API method to its channel; a null api clears the handlers.
   public static void setUp(BinaryMessenger binaryMessenger, final PlayerApi api, String messageChannelSuffix) {
      Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
      Intrinsics.checkNotNullParameter(messageChannelSuffix, "messageChannelSuffix");
      String separatedSuffix;
      // Turns a non-empty suffix into ".suffix", so suffix "2" gives names such as
      // "...AndroidPlayerHostApi.attach.2". An empty suffix adds nothing. All fifteen channel
      // names use this same value.
      if (messageChannelSuffix.length() > 0) {
         StringBuilder suffixBuilder = new StringBuilder(".");
         suffixBuilder.append(messageChannelSuffix);
         separatedSuffix = suffixBuilder.toString();
      } else {
         separatedSuffix = "";
      }

      // attach uses 6. Read in number order, the channels go pause 0 through selectVideoTrack 5,
      // then attach 6, setVideoConstraints 7 through dispose 11, and finally assess 12, load 13
      // and play 14.
      BasicMessageChannel attachChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.attach" + separatedSuffix, getMessageCodec());
      if (api != null) {
         // Each channel passes a distinct integer to CommandHandler (0 to 14). The numbers do not follow the
         // channel order, so keep each pairing when reordering or adding channels.
         attachChannel.setMessageHandler(new CommandHandler(api, 6));
      } else {
         attachChannel.setMessageHandler(null);
      }

      // assess, load and play take the three highest numbers, 12 to 14, even though they are
      // registered second to fourth.
      BasicMessageChannel assessChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.assess" + separatedSuffix, getMessageCodec());
      if (api != null) {
         assessChannel.setMessageHandler(new CommandHandler(api, 12));
      } else {
         assessChannel.setMessageHandler(null);
      }

      BasicMessageChannel loadChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.load" + separatedSuffix, getMessageCodec());
      if (api != null) {
         loadChannel.setMessageHandler(new CommandHandler(api, 13));
      } else {
         loadChannel.setMessageHandler(null);
      }

      BasicMessageChannel playChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.play" + separatedSuffix, getMessageCodec());
      if (api != null) {
         // play holds 14, the highest number in use.
         playChannel.setMessageHandler(new CommandHandler(api, 14));
      } else {
         playChannel.setMessageHandler(null);
      }

      // From pause onward the numbers rise by one per channel, pause 0 up to selectVideoTrack 5.
      // They then skip over attach's 6.
      BasicMessageChannel pauseChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.pause" + separatedSuffix, getMessageCodec());
      if (api != null) {
         pauseChannel.setMessageHandler(new CommandHandler(api, 0));
      } else {
         pauseChannel.setMessageHandler(null);
      }

      BasicMessageChannel seekToChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.seekTo" + separatedSuffix, getMessageCodec());
      if (api != null) {
         seekToChannel.setMessageHandler(new CommandHandler(api, 1));
      } else {
         seekToChannel.setMessageHandler(null);
      }

      BasicMessageChannel seekToLiveEdgeChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.seekToLiveEdge" + separatedSuffix, getMessageCodec());
      if (api != null) {
         seekToLiveEdgeChannel.setMessageHandler(new CommandHandler(api, 2));
      } else {
         seekToLiveEdgeChannel.setMessageHandler(null);
      }

      BasicMessageChannel setPlaybackSpeedChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.setPlaybackSpeed" + separatedSuffix, getMessageCodec());
      if (api != null) {
         setPlaybackSpeedChannel.setMessageHandler(new CommandHandler(api, 3));
      } else {
         setPlaybackSpeedChannel.setMessageHandler(null);
      }

      BasicMessageChannel selectAudioTrackChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.selectAudioTrack" + separatedSuffix, getMessageCodec());
      if (api != null) {
         selectAudioTrackChannel.setMessageHandler(new CommandHandler(api, 4));
      } else {
         selectAudioTrackChannel.setMessageHandler(null);
      }

      BasicMessageChannel selectVideoTrackChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.selectVideoTrack" + separatedSuffix, getMessageCodec());
      if (api != null) {
         selectVideoTrackChannel.setMessageHandler(new CommandHandler(api, 5));
      } else {
         selectVideoTrackChannel.setMessageHandler(null);
      }

      BasicMessageChannel setVideoConstraintsChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.setVideoConstraints" + separatedSuffix, getMessageCodec());
      if (api != null) {
         // setVideoConstraints takes 7, the number after attach's 6. The count then continues by
         // one per channel up to dispose.
         setVideoConstraintsChannel.setMessageHandler(new CommandHandler(api, 7));
      } else {
         setVideoConstraintsChannel.setMessageHandler(null);
      }

      BasicMessageChannel setLivePlaybackModeChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.setLivePlaybackMode" + separatedSuffix, getMessageCodec());
      if (api != null) {
         setLivePlaybackModeChannel.setMessageHandler(new CommandHandler(api, 8));
      } else {
         setLivePlaybackModeChannel.setMessageHandler(null);
      }

      BasicMessageChannel setVolumeChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.setVolume" + separatedSuffix, getMessageCodec());
      if (api != null) {
         setVolumeChannel.setMessageHandler(new CommandHandler(api, 9));
      } else {
         setVolumeChannel.setMessageHandler(null);
      }

      BasicMessageChannel stopChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.stop" + separatedSuffix, getMessageCodec());
      if (api != null) {
         stopChannel.setMessageHandler(new CommandHandler(api, 10));
      } else {
         stopChannel.setMessageHandler(null);
      }

      BasicMessageChannel disposeChannel = new BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.dispose" + separatedSuffix, getMessageCodec());
      if (api != null) {
         // dispose takes 11. No two channels share a number, and every number from 0 to 14 is in
         // use.
         disposeChannel.setMessageHandler(new CommandHandler(api, 11));
      } else {
         disposeChannel.setMessageHandler(null);
      }
   }
}
