/*
 * Lists the software fallback policies, each carrying a raw number from 0 to 2 in declaration
 * order.
 */
package app.android.protocol;

public enum AndroidSoftwareFallbackPolicy {
   NONE(0),
   HARDWARE_ONLY(1),
   HARDWARE_AND_SOFTWARE(2);

   public static final EnumLookup Companion = new EnumLookup(3);
   public final int raw;

   AndroidSoftwareFallbackPolicy(int raw) {
      this.raw = raw;
   }
}
