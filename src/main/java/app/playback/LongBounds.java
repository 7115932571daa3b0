/*
 * Mutable pair of long bounds; nothing keeps lowerBound at or below upperBound.
 */
package app.playback;

public final class LongBounds {
   public long lowerBound;
   public long upperBound;
}
