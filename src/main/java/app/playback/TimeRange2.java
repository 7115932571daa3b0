package app.playback;

/**
 * Mutable pair of range bounds.
 */
public final class TimeRange2 {
   public long lowerBound;
   public long upperBound;
}
