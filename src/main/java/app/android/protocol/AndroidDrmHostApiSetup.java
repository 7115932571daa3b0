package app.android.protocol;

import app.playback.DrmSession2;

/**
 * Single shared instance; the codec holder is static and built at class load.
 */
public final class AndroidDrmHostApiSetup {
   public static final AndroidDrmHostApiSetup INSTANCE = new AndroidDrmHostApiSetup();

   public static final y2.e_2 codec$delegate = new y2.e_2(new U1.c_2(8));

   // Binds every DRM host API method to its channel; a null api clears the handlers.
   public static void setUp(r2.f_2 binaryMessenger, final DrmSession2 api, String messageChannelSuffix) {
      N2.j_2.e("binaryMessenger", binaryMessenger);
      N2.j_2.e("messageChannelSuffix", messageChannelSuffix);
      String separatedSuffix;
      if (messageChannelSuffix.length() > 0) {
         StringBuilder suffixBuilder = new StringBuilder(".");
         suffixBuilder.append(messageChannelSuffix);
         separatedSuffix = suffixBuilder.toString();
      } else {
         separatedSuffix = "";
      }

      // The same holder backs all three channels, so they share one codec.
      y2.e_2 codec = codec$delegate;
      q2.a_2 cancelProtectedLoadChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidDrmHostApi.cancelProtectedLoad" + separatedSuffix, (r2.m_2)codec.a());
      if (api != null) {
         // Each channel passes a distinct number to r_2 (0, 1, 2); keep each pairing if the
         // channels change.
         cancelProtectedLoadChannel.j(new r_2(api, 0));
      } else {
         // Null removes any handler set earlier for this channel name.
         cancelProtectedLoadChannel.j(null);
      }

      q2.a_2 attachProtectedViewChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidDrmHostApi.attachProtectedView" + separatedSuffix, (r2.m_2)codec.a());
      if (api != null) {
         attachProtectedViewChannel.j(new r_2(api, 1));
      } else {
         attachProtectedViewChannel.j(null);
      }

      q2.a_2 detachProtectedViewChannel = new q2.a_2(binaryMessenger, "dev.flutter.pigeon.yl_player_android.AndroidDrmHostApi.detachProtectedView" + separatedSuffix, (r2.m_2)codec.a());
      if (api != null) {
         detachProtectedViewChannel.j(new r_2(api, 2));
      } else {
         detachProtectedViewChannel.j(null);
      }
   }
}
