/*
 * Inputs to the playback lifecycle, from surface, UI and focus changes to user play and pause and
 * final disposal.
 */
package app.playback;

public enum LifecycleEvent {
    SURFACE_LOST_FOREGROUND,
    RUNNING_LOW,
    RUNNING_CRITICAL,
    UI_HIDDEN,
    FOREGROUND,
    FOCUS_TRANSIENT_LOSS,
    FOCUS_GAIN,
    FOCUS_GRACE_EXPIRED,
    USER_PLAY,
    USER_PAUSE,
    DISPOSE
}
