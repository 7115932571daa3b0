package app.android.protocol;

/**
 * Wire enum. Each constant's value is the integer code used on the protocol, not its ordinal.
 */
public enum EngineKind {
  UNKNOWN(0),
  MEDIA3(1),
  MANAGED_FALLBACK(2);

  public final int value;

  EngineKind(int value) {
    this.value = value;
  }

  public static final EnumLookup LOOKUP = new EnumLookup(6);
}
