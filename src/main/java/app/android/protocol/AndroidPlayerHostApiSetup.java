package app.android.protocol;

import app.playback.ChannelSession;

/**
 * Single shared instance; all state is static.
 */
public final class AndroidPlayerHostApiSetup {
   public static final AndroidPlayerHostApiSetup INSTANCE = new AndroidPlayerHostApiSetup();

   /**
    * Codec holder built once per class load and shared by every channel set up here.
    */
   public static final y2.e_2 hostApiCodec$delegate;

   static {
      hostApiCodec$delegate = new y2.e_2(new U1.c_2(11));
   }

   /**
    * Every channel below uses this one codec, so both ends must agree on it.
    */
   public static r2.m_2 getMessageCodec() {
      return (r2.m_2)hostApiCodec$delegate.a();
   }

   // Binds every host API method to its channel; a null api clears the handlers.
   public static void setUp(r2.f_2 binaryMessenger, final ChannelSession api, String messageChannelSuffix) {
      N2.j_2.e("binaryMessenger", binaryMessenger);
      N2.j_2.e("messageChannelSuffix", messageChannelSuffix);
      // A non-empty suffix is joined with a dot, e.g. "2" gives ".../attach.2". An empty suffix
      // leaves the base name unchanged, so several instances can share one messenger.
      String separatedSuffix;
      if (messageChannelSuffix.length() > 0) {
         StringBuilder suffixBuilder = new StringBuilder(".");
         suffixBuilder.append(messageChannelSuffix);
         separatedSuffix = suffixBuilder.toString();
      } else {
         separatedSuffix = "";
      }

      // Channel names must match the Dart side exactly; a renamed method here stops its calls from
      // arriving.
      q2.a_2 attachChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.attach" + separatedSuffix, getMessageCodec());
      if (api != null) {
         // Each channel passes a distinct integer to Z_2 (0 to 14). The numbers do not follow the
         // channel order, so keep each pairing when reordering or adding channels.
         attachChannel.j(new Z_2(api, 6));
      } else {
         // Passing null here drops a handler set by an earlier call with the same name and suffix.
         attachChannel.j(null);
      }

      q2.a_2 assessChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.assess" + separatedSuffix, getMessageCodec());
      if (api != null) {
         assessChannel.j(new Z_2(api, 12));
      } else {
         assessChannel.j(null);
      }

      q2.a_2 loadChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.load" + separatedSuffix, getMessageCodec());
      if (api != null) {
         loadChannel.j(new Z_2(api, 13));
      } else {
         loadChannel.j(null);
      }

      q2.a_2 playChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.play" + separatedSuffix, getMessageCodec());
      if (api != null) {
         playChannel.j(new Z_2(api, 14));
      } else {
         playChannel.j(null);
      }

      q2.a_2 pauseChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.pause" + separatedSuffix, getMessageCodec());
      if (api != null) {
         pauseChannel.j(new Z_2(api, 0));
      } else {
         pauseChannel.j(null);
      }

      q2.a_2 seekToChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.seekTo" + separatedSuffix, getMessageCodec());
      if (api != null) {
         seekToChannel.j(new Z_2(api, 1));
      } else {
         seekToChannel.j(null);
      }

      q2.a_2 seekToLiveEdgeChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.seekToLiveEdge" + separatedSuffix, getMessageCodec());
      if (api != null) {
         seekToLiveEdgeChannel.j(new Z_2(api, 2));
      } else {
         seekToLiveEdgeChannel.j(null);
      }

      q2.a_2 setPlaybackSpeedChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.setPlaybackSpeed" + separatedSuffix, getMessageCodec());
      if (api != null) {
         setPlaybackSpeedChannel.j(new Z_2(api, 3));
      } else {
         setPlaybackSpeedChannel.j(null);
      }

      q2.a_2 selectAudioTrackChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.selectAudioTrack" + separatedSuffix, getMessageCodec());
      if (api != null) {
         selectAudioTrackChannel.j(new Z_2(api, 4));
      } else {
         selectAudioTrackChannel.j(null);
      }

      q2.a_2 selectVideoTrackChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.selectVideoTrack" + separatedSuffix, getMessageCodec());
      if (api != null) {
         selectVideoTrackChannel.j(new Z_2(api, 5));
      } else {
         selectVideoTrackChannel.j(null);
      }

      q2.a_2 setVideoConstraintsChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.setVideoConstraints" + separatedSuffix, getMessageCodec());
      if (api != null) {
         setVideoConstraintsChannel.j(new Z_2(api, 7));
      } else {
         setVideoConstraintsChannel.j(null);
      }

      q2.a_2 setLivePlaybackModeChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.setLivePlaybackMode" + separatedSuffix, getMessageCodec());
      if (api != null) {
         setLivePlaybackModeChannel.j(new Z_2(api, 8));
      } else {
         setLivePlaybackModeChannel.j(null);
      }

      q2.a_2 setVolumeChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.setVolume" + separatedSuffix, getMessageCodec());
      if (api != null) {
         setVolumeChannel.j(new Z_2(api, 9));
      } else {
         setVolumeChannel.j(null);
      }

      q2.a_2 stopChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.stop" + separatedSuffix, getMessageCodec());
      if (api != null) {
         stopChannel.j(new Z_2(api, 10));
      } else {
         stopChannel.j(null);
      }

      // dispose is bound last, but the loop order here has no effect on the order in which calls
      // arrive.
      q2.a_2 disposeChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidPlayerHostApi.dispose" + separatedSuffix, getMessageCodec());
      if (api != null) {
         disposeChannel.j(new Z_2(api, 11));
      } else {
         disposeChannel.j(null);
      }
   }
}
