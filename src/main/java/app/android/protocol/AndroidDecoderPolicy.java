/*
 * Lists the decoder policies, each carrying a raw number from 0 to 2 in declaration order.
 */
package app.android.protocol;

public enum AndroidDecoderPolicy {
   SYSTEM_DEFAULT(0),
   HARDWARE_PREFERRED(1),
   HARDWARE_REQUIRED(2);

   public static final EnumLookup Companion = new EnumLookup(5);
   public final int raw;

   AndroidDecoderPolicy(int raw) {
      this.raw = raw;
   }
}
