/*
 * A mutable pair of a readiness flag and a position in milliseconds, starting as false and zero.
 */
package app.playback;

public final class PlaybackPosition {
    public boolean ready;
    public long positionMs;
}
