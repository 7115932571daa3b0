package app.registry;

import android.view.Surface;

import app.playback.SessionRegistry;
import app.playback.VideoOutputController;

/**
 * One platform view's claim on a protected output (YlProtectedViewRegistry$Claim): it passes the
 * view's surface to the output while the claim is the output's current one, and gives the output
 * up when the view is disposed.
 */
public final class ProtectedViewClaim {
    public final SessionRegistry registry;
    public final VideoOutputController output;
    public final int viewId;
    /** Refits the surface to the video geometry (a SurfaceResizeAction). */
    public Object resizeAction;
    /** Shows the cover again when the output is lost (a callbacks.FailureCallback). */
    public Object failureCallback;
    /** Hides the cover once an output is accepted (a CallbackAdapter). */
    public Object callbackAdapter;
    public boolean ready;
    /** The view's surface while it exists; given to the output again when the output is re-enabled. */
    public Object surface;
    /**
     * Set by cancel or release and never cleared; once set, attachOutput leaves the output alone.
     */
    public boolean closed;

    public ProtectedViewClaim(SessionRegistry registry, VideoOutputController output, int viewId) {
        this.registry = registry;
        this.output = output;
        this.viewId = viewId;
    }

    /** The view's surface, kept as [surface]. */
    public final Object getVideoOutput() {
        return this.surface;
    }

    /**
     * After closing, the surface is neither stored nor passed on, since attachOutput checks closed
     * as well.
     */
    public final void attach(Surface surface) {
        this.registry.guard.check();
        if (!this.closed) {
            this.surface = surface;
        }
        attachOutput(surface);
    }

    public final void detach() {
        this.registry.guard.check();
        this.surface = null;
        attachOutput(null);
    }

    /** Hands surface (null: none) to the output while this claim is the output's current one. */
    public final void attachOutput(Surface surface) {
        if (!this.closed && this.output.claim == this) {
            this.output.attachOutput(surface);
        }
    }

    /** The controller closes its claim when the output itself goes away. */
    public final void cancel() {
        // Only the flag is set, so the output keeps whatever surface it has; release is what
        // clears it.
        this.closed = true;
    }

    /** Called once when the view is disposed: the output loses its surface and is free to claim. */
    public final void release() {
        this.registry.guard.check();
        if (this.closed) {
            return;
        }
        // A claim that is no longer current only marks itself closed, leaving the newer claim's
        // surface in place.
        if (this.output.claim == this) {
            this.output.attachOutput(null);
            this.output.claim = null;
        }
        this.closed = true;
    }
}
