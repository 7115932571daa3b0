/*
 * Mutable holder for a single long, starting at 0.
 */
package app.playback;

public final class TimestampHolder {
  public long value;
}
