package engine;

import kotlin.Unit;
import kotlinx.coroutines.CompletableDeferred;

/**
 * The restore epoch of a Media3 session (Media3Engine.epochs): a restore (PlaybackAction kind 3)
 * installs a fresh pending result for its caller to await; the session's reload of its stream
 * (PlaybackSession.resetEpoch, a reference to resetForEpoch) starts a new epoch.
 */
public final class EpochTracker {
    public CompletableDeferred pending;

    /** Completes the pending restore, so a caller awaiting it is not left waiting across epochs. */
    public final void resetForEpoch() {
        // Read once so the check and complete act on one deferred; completing one already done
        // returns false and changes nothing.
        CompletableDeferred current = this.pending;
        if (current != null) {
            current.complete(Unit.INSTANCE);
        }
    }
}
