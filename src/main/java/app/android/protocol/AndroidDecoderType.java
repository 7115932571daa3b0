/*
 * Lists the decoder types, each with a raw number from 0 to 2 in declaration order.
 */
package app.android.protocol;

public enum AndroidDecoderType {
   UNKNOWN(0),
   HARDWARE(1),
   SOFTWARE(2);

   public static final EnumLookup Companion = new EnumLookup(4);
   public final int raw;

   AndroidDecoderType(int raw) {
      this.raw = raw;
   }
}
