package app.playback;

/** Source of wall-clock time in milliseconds; SharedScheduler is the shared one. */
public interface WallClock {
    long wallTimeMs();
}
