/*
 * Lists track kinds, each with a fixed int value, 0 or 1.
 */
package app.android.protocol;

public enum TrackKind {
  AUDIO(0),
  VIDEO(1);

  public final int value;

  TrackKind(int value) {
    this.value = value;
  }

  public static final EnumLookup LOOKUP = new EnumLookup(16);
}
