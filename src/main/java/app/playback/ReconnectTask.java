package app.playback;

/**
 * A pending RTMP reconnect of a PlaybackSession, tagged with the session id it was planned for.
 * cancelReconnect bumps that id, so a task planned before a cancel does nothing.
 */
public final class ReconnectTask {
    public final long sessionId;
    public final PlaybackSession session;

    public ReconnectTask(long sessionId, PlaybackSession session) {
        this.sessionId = sessionId;
        this.session = session;
    }

    /** Rebuilds the live stream if the session is still open and still on the planned id. */
    public final void run() {
        PlaybackSession session = this.session;
        if (!session.disposed && session.sessionId == this.sessionId) {
            session.reloadLiveStream();
        }
    }
}
