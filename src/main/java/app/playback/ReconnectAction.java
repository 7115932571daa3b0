package app.playback;

/** Health-check outcome of PlaybackSession.checkHealth: reload an HTTP-FLV live stream whose buffer ran too far ahead. */
public final class ReconnectAction {
    /**
     * The only instance, with no state, so outcomes can be compared by identity.
     */
    public static final ReconnectAction INSTANCE = new ReconnectAction();

    private ReconnectAction() {
    }

    @Override
    public final String toString() {
        return "Reconnect";
    }
}
