package app.android.protocol;

/**
 * Optional features a player reports in its Capabilities. Readers only take all entries, and no
 * constant is named anywhere in the tree, so none is declared yet.
 */
public enum PlaybackFeature {
   ;

   /**
    * Kind 13 matches this lookup's slot in ENUM_LOOKUPS, so the code is 142.
    */
   public static final EnumLookup Companion = new EnumLookup(13);
   public final int raw;

   PlaybackFeature(int raw) {
      this.raw = raw;
   }
}
