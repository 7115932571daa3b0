package app.playback;

/** Health-check outcome of PlaybackSession.checkHealth: nothing to do. */
public final class NoHealthAction {
    /**
     * The only instance; the private constructor prevents others.
     */
    public static final NoHealthAction INSTANCE = new NoHealthAction();

    private NoHealthAction() {
    }

    @Override
    public final String toString() {
        return "None";
    }
}
