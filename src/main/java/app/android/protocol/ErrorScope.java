/*
 * Lists error scopes, each carrying a fixed int value from 0 to 2.
 */
package app.android.protocol;

public enum ErrorScope {
  COMMAND(0),
  SESSION(1),
  PLAYER(2);

  public final int value;

  ErrorScope(int value) {
    this.value = value;
  }

  public static final EnumLookup LOOKUP = new EnumLookup(8);
}
