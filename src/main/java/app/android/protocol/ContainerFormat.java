package app.android.protocol;

/**
 * Container of a source. Readers switch on the ordinal (1 HLS ... 10 DASH, 6 and 7 named mpegTs and mpegPs), so the declaration order matters.
 */
public enum ContainerFormat {
   /**
    * For every constant, raw equals the ordinal, so switches on the ordinal and on the wire value
    * agree.
    */
   AUTOMATIC(0),
   HLS(1),
   MP4(2),
   MOV(3),
   MKV(4),
   WEBM(5),
   MPEG_TS(6),
   MPEG_PS(7),
   FLV(8),
   AVI(9),
   DASH(10);

   /**
    * 1 selects ContainerFormat in EnumLookup.ofRaw.
    */
   public static final EnumLookup Companion = new EnumLookup(1);
   public final int raw;

   ContainerFormat(int raw) {
      this.raw = raw;
   }
}
