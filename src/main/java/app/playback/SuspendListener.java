package app.playback;

/** Told when a live stream is suspended (true) or may run again (false). */
public interface SuspendListener {
    void onSuspendChanged(boolean suspended);
}
