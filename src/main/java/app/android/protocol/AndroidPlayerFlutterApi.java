package app.android.protocol;

/**
 * Holds the messenger and channel suffix for calls into Dart; the codec holder is shared
 * statically across instances.
 */
public final class AndroidPlayerFlutterApi {
   public static final y2.e_2 codec$delegate;
   public final r2.f_2 binaryMessenger;
   public final String messageChannelSuffix;

   static {
      codec$delegate = new y2.e_2(new U1.c_2(7));
   }

   /**
    * The suffix is kept raw here, not dot-prefixed.
    */
   public AndroidPlayerFlutterApi(r2.f_2 binaryMessenger, String messageChannelSuffix) {
      N2.j_2.e("binaryMessenger", binaryMessenger);
      N2.j_2.e("messageChannelSuffix", messageChannelSuffix);
      this.binaryMessenger = binaryMessenger;
      this.messageChannelSuffix = messageChannelSuffix;
   }
}
