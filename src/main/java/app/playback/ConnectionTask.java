package app.playback;

/**
 * Runnable of the RTMP client's timeout scheduler. Kind 22: the connection's deadline has passed,
 * so it is marked timed out and its socket is closed, which wakes a blocked read.
 */
public final class ConnectionTask implements Runnable {
    public final int kind;
    public final Object target;

    public ConnectionTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 22: {
                RtmpConnection connection = (RtmpConnection) target;
                // Flag and close under the connection's monitor, so code synchronized on it sees
                // the timeout and the closed socket together.
                synchronized (connection) {
                    connection.timedOut = true;
                    connection.closeSocket();
                }
                return;
            }
            default:
                // Any kind but 22 is a programming error and throws.
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
