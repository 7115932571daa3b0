package app.playback;

/**
 * A mutable slot {@link #value}. Built without a kind, PlaybackSession keeps its lifecycle state
 * there (and steps it with {@link #applyEvent}). Kind 22 is the DecoderConfigFactory's pool
 * handle, which nothing reads.
 */
public final class StateSlot {
    public final int kind;
    public Object value;

    public StateSlot() {
        this.kind = 0;
    }

    public StateSlot(int kind) {
        this.kind = kind;
    }

    /**
     * Steps the lifecycle state held in {@link #value} by one event and says what the player should do.
     * Nothing changes once the state is disposed.
     */
    public final synchronized ReleaseMode applyEvent(LifecycleEvent event) {
        // This may only be called on the lifecycle slot, whose value must already hold a
        // LifecycleState. The kind-22 pool handle does not.
        LifecycleState state = (LifecycleState) this.value;
        if (state.disposed) {
            return ReleaseMode.NONE;
        }
        boolean intended = state.playbackIntended;
        boolean focusPaused = state.focusPaused;
        boolean released = state.resourcesReleased;
        ReleaseMode action;
        switch (event) {
            case SURFACE_LOST_FOREGROUND:
                action = ReleaseMode.KEEP_PLAYER_DETACH_VIDEO;
                break;
            case RUNNING_LOW:
                action = ReleaseMode.SHRINK_BUFFERS;
                break;
            case RUNNING_CRITICAL:
            case UI_HIDDEN:
                // The player is torn down and its position saved; a later FOREGROUND rebuilds it.
                released = true;
                action = ReleaseMode.RELEASE_AND_SAVE;
                break;
            case FOREGROUND:
                // FOREGROUND asks for a rebuild only after a release; otherwise it does nothing.
                // Either way the state ends unreleased.
                action = released ? ReleaseMode.REBUILD_IF_INTENDED : ReleaseMode.NONE;
                released = false;
                break;
            case FOCUS_TRANSIENT_LOSS:
                // Focus is only lost from a playing player, so playback was intended; the
                // resources stay until the grace period expires.
                if (released) {
                    action = ReleaseMode.NONE;
                } else {
                    intended = true;
                    focusPaused = true;
                    action = ReleaseMode.PAUSE_KEEP_RESOURCES;
                }
                break;
            case FOCUS_GAIN:
                // For example, a transient loss while playing sets both flags, so the gain returns
                // REBUILD_IF_INTENDED. A gain after USER_PAUSE returns NONE.
                action = focusPaused && intended ? ReleaseMode.REBUILD_IF_INTENDED : ReleaseMode.NONE;
                focusPaused = false;
                break;
            case FOCUS_GRACE_EXPIRED:
                // The grace period releases only a player still paused by focus. A focus gain or a
                // user action in between clears focusPaused and keeps the player.
                if (focusPaused) {
                    released = true;
                    action = ReleaseMode.RELEASE_AND_SAVE;
                } else {
                    action = ReleaseMode.NONE;
                }
                break;
            case USER_PLAY:
                intended = true;
                focusPaused = false;
                // USER_PLAY clears any focus pause and rebuilds a released player; otherwise it
                // resumes the existing one.
                action = released ? ReleaseMode.REBUILD_IF_INTENDED : ReleaseMode.RESUME;
                released = false;
                break;
            case USER_PAUSE:
                intended = false;
                focusPaused = false;
                action = ReleaseMode.NONE;
                break;
            // Any other event disposes the state. The flags are kept with disposed set, and every
            // later event returns NONE.
            default:
                this.value = new LifecycleState(intended, focusPaused, released, true);
                return ReleaseMode.DISPOSE;
        }
        // A new LifecycleState replaces the old one instead of changing it. The method is
        // synchronized so that concurrent events are applied one at a time.
        this.value = new LifecycleState(intended, focusPaused, released, false);
        return action;
    }
}
