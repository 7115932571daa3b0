package app.playback;

/** Health-check outcome of PlaybackSession.checkHealth: cap the video bitrate at the next lower rung. */
public final class DowngradeAction {
    /**
     * Singleton without state; compare by identity.
     */
    public static final DowngradeAction INSTANCE = new DowngradeAction();

    private DowngradeAction() {
    }

    @Override
    public final String toString() {
        return "Downgrade";
    }
}
