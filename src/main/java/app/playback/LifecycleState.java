/*
 * Immutable four-flag lifecycle snapshot: whether playback is intended, paused for focus, stripped
 * of resources, and disposed. copy builds a new state from an old one, keeping the fields that a
 * bit mask picks.
 */
package app.playback;

public final class LifecycleState {
    public final boolean playbackIntended;
    public final boolean focusPaused;
    public final boolean resourcesReleased;
    public final boolean disposed;

    public LifecycleState(boolean playbackIntended, boolean focusPaused, boolean resourcesReleased, boolean disposed) {
        this.playbackIntended = playbackIntended;
        this.focusPaused = focusPaused;
        this.resourcesReleased = resourcesReleased;
        this.disposed = disposed;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LifecycleState)) return false;
        LifecycleState other = (LifecycleState) obj;
        return this.playbackIntended == other.playbackIntended && this.focusPaused == other.focusPaused && this.resourcesReleased == other.resourcesReleased && this.disposed == other.disposed;
    }

    @Override
    public final int hashCode() {
        // A 31-based fold in declaration order; e.g. all four false gives 1237 * (29791 + 961 + 31
        // + 1) = 38079808.
        return Boolean.hashCode(this.disposed) + ((Boolean.hashCode(this.resourcesReleased) + ((Boolean.hashCode(this.focusPaused) + (Boolean.hashCode(this.playbackIntended) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "YlLifecycleState(playbackIntended=" + this.playbackIntended + ", focusPaused=" + this.focusPaused + ", resourcesReleased=" + this.resourcesReleased + ", disposed=" + this.disposed + ")";
    }

    /** Copies the state; a set bit in {@code mask} keeps the old value, and disposed otherwise becomes true. */
    public static LifecycleState copy(LifecycleState lifecycleState, boolean playbackIntended, boolean focusPaused, boolean resourcesReleased, int mask) {
        // Bits 1, 2, 4 and 8 stand for playbackIntended, focusPaused, resourcesReleased and
        // disposed; e.g. mask 6 keeps the old focusPaused and resourcesReleased and takes the
        // passed playbackIntended.
        if ((mask & 1) != 0) {
            playbackIntended = lifecycleState.playbackIntended;
        }
        if ((mask & 2) != 0) {
            focusPaused = lifecycleState.focusPaused;
        }
        if ((mask & 4) != 0) {
            resourcesReleased = lifecycleState.resourcesReleased;
        }
        // There is no disposed argument, so a mask without bit 8 always yields disposed true; e.g.
        // copy(s, true, false, false, 8) keeps s.disposed and sets the other three as passed.
        boolean disposed = true;
        if ((mask & 8) != 0) {
            disposed = lifecycleState.disposed;
        }
        return new LifecycleState(playbackIntended, focusPaused, resourcesReleased, disposed);
    }
}
