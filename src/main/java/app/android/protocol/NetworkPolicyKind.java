package app.android.protocol;

/**
 * Whether a source uses the platform's network defaults or a managed policy with its own timeouts and retries.
 */
public enum NetworkPolicyKind {
   PLATFORM_DEFAULT(0),
   MANAGED(1);

   /**
    * Kind 2 matches this lookup's slot in PigeonCodec.ENUM_LOOKUPS, so values travel with type
    * code 131.
    */
   public static final EnumLookup Companion = new EnumLookup(2);
   public final int raw;

   NetworkPolicyKind(int raw) {
      this.raw = raw;
   }
}
