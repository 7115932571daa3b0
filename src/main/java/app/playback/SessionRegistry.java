package app.playback;

import android.os.Looper;

import java.util.LinkedHashMap;

import app.android.protocol.AndroidProtectedSurfaceMessage;
import app.android.protocol.AndroidProtectedViewAck;
import app.android.protocol.AndroidProtectedViewCommand;
import app.registry.ProtectedViewClaim;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Dispatchers;

/**
 * The per-engine registry of protected video outputs: the outputs by
 * their DRM session, the DRM sessions' ack callbacks by session id and the last revision seen per
 * session. It is confined to the main thread; guard and mutex are the one confinement check.
 */
public final class SessionRegistry {
    public final Guard guard = new Guard();
    /**
     * mutex is the same Guard object as guard, not a second lock. Both only check the calling
     * thread.
     */
    public final Guard mutex = this.guard;
    /** SessionInfo -> VideoOutputController. */
    public final LinkedHashMap<SessionInfo, VideoOutputController> byKey = new LinkedHashMap<>();
    /** DRM session id -> Function1 taking an AndroidProtectedViewAck. */
    public final LinkedHashMap sessionCallbacks = new LinkedHashMap();
    /** DRM session id -> highest revision registered. */
    public final LinkedHashMap<Long, Long> versions = new LinkedHashMap<>();
    /** Context of the outputs' coroutine scopes. */
    public final CoroutineContext scope = Dispatchers.getMain();

    /**
     * Dart's attachProtectedView (through PlayerDrmHostApi): acknowledges whether the view holds the
     * claim on the surface's output, with the revision of the output it shows (0 before any). A
     * suspend function to its callers that never suspends; its continuation frame
     * (ClaimContinuation) passes no command but carries it in its saved state.
     */
    public final Object claim(AndroidProtectedViewCommand command, Continuation<? super AndroidProtectedViewAck> continuation) {
        // A null command is valid only when the continuation is a ClaimContinuation that carries
        // the command in pendingState.
        if (command == null) command = ((ClaimContinuation) continuation).pendingState;
        // This throws IllegalStateException off the main looper, before any map is read.
        this.guard.check();
        VideoOutputController output = outputFor(command.surface);
        ProtectedViewClaim claim = output != null ? output.claim : null;
        // The view is attached only while it holds an open claim. A claim held by another view, a
        // closed claim or a missing output all ack false.
        boolean attached = claim != null && !claim.closed && claim.viewId == command.viewId;
        OutputToken shown = output != null ? output.output : null;
        return new AndroidProtectedViewAck(command.surface, command.viewId, shown != null ? shown.revision : 0L, attached);
    }

    /**
     * Dart's detachProtectedView: the view gives up its claim, so the output loses its surface and
     * is free to claim again. Acknowledged as detached even when the view held no claim.
     */
    public final AndroidProtectedViewAck release(AndroidProtectedViewCommand command) {
        this.guard.check();
        VideoOutputController output = outputFor(command.surface);
        ProtectedViewClaim claim = output != null ? output.claim : null;
        // Only the view holding the claim releases it. A different viewId leaves that claim in
        // place, and the ack still reports detached.
        if (claim != null && claim.viewId == command.viewId) {
            claim.release();
        }
        OutputToken shown = output != null ? output.output : null;
        return new AndroidProtectedViewAck(command.surface, command.viewId, shown != null ? shown.revision : 0L, false);
    }

    private VideoOutputController outputFor(AndroidProtectedSurfaceMessage surface) {
        // The lookup key is built from the four wire fields, and all must match a registered
        // SessionInfo. A newer generation of the same surface finds nothing.
        return (VideoOutputController) this.byKey.get(new SessionInfo(surface.playerId, surface.surfaceId, surface.generation, surface.sessionId));
    }

    /** Main-thread confinement: every registry entry point runs on the main looper. */
    public static final class Guard {
        public final void check() {
            // myLooper() is null on a thread without a looper, which also fails this check.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Protected view registry used off the main thread.");
            }
        }

        /**
         * Here, holding the lock means running on the main thread; no lock object is taken.
         */
        public final void assertLocked() {
            check();
        }

        /** Nothing is held across calls, so there is nothing left to release. */
        public final void releaseAll() {
        }
    }
}
