package app.playback;

/**
 * A runnable over two captured values; the kind picks the body. Kind 4 is the posted
 * reconnect of a PlaybackSession: once its delay has passed it runs the pending reconnect task
 * (TextureReleaseTask kind 0), unless another runnable has replaced it meanwhile.
 */
public final class PostedReconnect implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;
    public final boolean flag;

    public PostedReconnect(Object first, Object second, int kind, boolean flag) {
        this.first = first;
        this.second = second;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final void run() {
        if (this.kind != 4) {
            throw new IllegalStateException("kind " + this.kind);
        }
        PlaybackSession session = (PlaybackSession) this.first;
        // A runnable the session no longer holds was replaced or cleared, so it returns without
        // running its task.
        if (session.reconnectRunnable != this) {
            return;
        }
        // Cleared before the task runs, so a reconnect the task posts itself is not wiped out
        // afterwards.
        session.reconnectRunnable = null;
        ((TextureReleaseTask) this.second).run();
    }
}
