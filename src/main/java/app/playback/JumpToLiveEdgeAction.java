package app.playback;

/** Health-check outcome of PlaybackSession.checkHealth: seek an HLS live stream that lags too far back to its live edge. */
public final class JumpToLiveEdgeAction {
    /**
     * The only instance, so callers can compare outcomes by identity.
     */
    public static final JumpToLiveEdgeAction INSTANCE = new JumpToLiveEdgeAction();

    private JumpToLiveEdgeAction() {
    }

    @Override
    public final String toString() {
        return "JumpToLiveEdge";
    }
}
