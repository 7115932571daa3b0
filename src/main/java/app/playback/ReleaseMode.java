/*
 * Release actions, from doing nothing through shrinking or releasing resources to resuming and
 * disposing.
 */
package app.playback;

public enum ReleaseMode {
    NONE,
    KEEP_PLAYER_DETACH_VIDEO,
    SHRINK_BUFFERS,
    PAUSE_KEEP_RESOURCES,
    RELEASE_AND_SAVE,
    REBUILD_IF_INTENDED,
    RESUME,
    DISPOSE
}
