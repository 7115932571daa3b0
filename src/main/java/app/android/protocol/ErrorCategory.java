/*
 * Lists engine kinds, each carrying a fixed int value from 0 to 2.
 */
package app.android.protocol;

/**
 * Lists failure categories, each carrying a fixed int value from 0 to 10 that matches its
 * declaration position.
 */
public enum ErrorCategory {
  CANCELLED(0),
  UNSUPPORTED(1),
  SOURCE(2),
  NETWORK(3),
  CONTAINER(4),
  DECODER(5),
  RENDER(6),
  RESOURCE(7),
  PROTOCOL(8),
  PLATFORM(9),
  INTERNAL(10);

  public final int value;

  ErrorCategory(int value) {
    this.value = value;
  }

  public static final EnumLookup LOOKUP = new EnumLookup(7);
}
