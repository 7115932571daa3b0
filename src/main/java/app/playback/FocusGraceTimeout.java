package app.playback;

/**
 * A runnable whose kind picks the body. Kind 21 is PlaybackSession's focus-loss timeout,
 * posted 3 s after a transient focus loss: if focus has not come back, the lifecycle releases the
 * player and keeps its position for the rebuild when focus returns.
 */
public final class FocusGraceTimeout implements Runnable {
    public final int kind;
    public final Object target;

    public FocusGraceTimeout(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // This class implements only kind 21; other kinds throw.
        if (this.kind != 21) {
            throw new IllegalStateException("kind " + this.kind);
        }
        PlaybackSession session = (PlaybackSession) this.target;
        // A disposed session is skipped before the lifecycle is asked. Any answer but
        // RELEASE_AND_SAVE leaves playback running.
        if (!session.disposed && session.lifecycle.applyEvent(LifecycleEvent.FOCUS_GRACE_EXPIRED) == ReleaseMode.RELEASE_AND_SAVE) {
            session.pause();
        }
    }
}
