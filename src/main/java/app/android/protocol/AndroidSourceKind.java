/*
 * Lists the source kinds, each carrying a raw number from 0 to 2 in declaration order.
 */
package app.android.protocol;

public enum AndroidSourceKind {
   FILE(0),
   NETWORK(1),
   CONTENT(2);

   public static final EnumLookup Companion = new EnumLookup(14);
   public final int raw;

   AndroidSourceKind(int raw) {
      this.raw = raw;
   }
}
