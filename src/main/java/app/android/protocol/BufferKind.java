package app.android.protocol;

/**
 * Buffer strategy kind; only BOUNDED is read by name, the other constant is a guess.
 */
public enum BufferKind {
   PLATFORM_DEFAULT(0),
   BOUNDED(1);

   /**
    * 9 selects BufferKind in EnumLookup.ofRaw.
    */
   public static final EnumLookup Companion = new EnumLookup(9);
   public final int raw;

   BufferKind(int raw) {
      this.raw = raw;
   }
}
