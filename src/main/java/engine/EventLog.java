package engine;

/**
 * Where a playback action records a message (player.PlaybackAction kind 7). Nothing in the app
 * constructs that kind, so nothing implements this yet.
 */
public interface EventLog {
    void record(String message, boolean flag);
}
