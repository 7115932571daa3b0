package app.playback;

import android.view.Surface;
import a.a_2;
import app.android.protocol.AndroidProtectedViewAck;
import app.android.protocol.VideoGeometryMessage;
import async.ContextBase;
import async.Coroutines;
import c3.c_2;
import callbacks.FailureCallback;
import core.Pending;
import execution.ExecutionHandle;
import functions.LeaseListener;
import functions.RtmpAction;
import io.ChunkWriter;
import N2.j_2;
import rendering.OutputRequest;
import state.StateHolder;
import status.Idle;
import support.AmfIo;

/**
 * Binds one session's video output to a surface; all entry points require the registry mutex, and
 * the generation counter invalidates work from older surfaces or closed states.
 */
public final class VideoOutputController {
    public final SessionInfo config;
    public final c_2 coroutineScope;
    public boolean enabled;
    public final ExecutionHandle frameBuffer;
    public final SessionRegistry host;
    public final CallbackAdapter listener;
    public final StateHolder outputState;
    public boolean prepared;
    public Pending pendingOutput;
    public VideoGeometryMessage pendingResult;
    public boolean released;
    public OutputRequest session;
    public OutputToken output;
    public volatile long generation;
    public final ChunkWriter clock;

    public VideoOutputController(SessionRegistry host, SessionInfo config, ChunkWriter clock, CallbackAdapter listener) {
        this.host = host;
        this.config = config;
        this.clock = clock;
        this.listener = listener;
        this.coroutineScope = Coroutines.createScope(AmfIo.withContext(new ContextBase(), host.scope));
        this.frameBuffer = new ExecutionHandle();
        this.outputState = new StateHolder(Idle.INSTANCE);
        this.enabled = true;
    }

    public final void setSurface(Surface surface) {
        SessionRegistry sessionRegistry = this.host;
        sessionRegistry.mutex.assertLocked();
        // Bumping the generation first makes any in-flight attach or accept for the old surface
        // stale.
        long newGeneration = this.generation + 1;
        this.generation = newGeneration;
        // The active and pending outputs are dropped and the session's failure callback fires
        // before the new attach is launched.
        setOutput(null);
        this.pendingOutput = null;
        OutputRequest outputRequest = this.session;
        if (outputRequest != null) {
            FailureCallback failureCallback = (FailureCallback) outputRequest.failureCallback;
            if (failureCallback != null) {
                failureCallback.onFailure();
            }
        }
        // The attacher carries the generation it was started for so it can discard itself if
        // another surface arrives first.
        Coroutines.launch(this.coroutineScope, new SurfaceAttacher(this, surface, newGeneration, null));
    }

    /**
     * Accepts an output only for the current generation; one that is not yet the active
     * output is kept as pending until it is.
     */
    public final void acceptOutput(OutputToken outputToken, RtmpAction rtmpAction) {
        SessionRegistry sessionRegistry = this.host;
        SessionInfo sessionInfo = this.config;
        j_2.e("output", outputToken);
        j_2.e("accepted", rtmpAction);
        sessionRegistry.mutex.assertLocked();
        // Nothing is accepted once released, before preparation, or while disabled.
        if (!this.released && this.prepared && this.enabled) {
            // Only a token for the current generation whose flag is true matches; anything else is
            // ignored without being queued.
            OutputToken outputToken2 = new OutputToken(this.generation, true);
            if (!outputToken.equals(outputToken2)) {
                return;
            }
            // A matching token that is already active is delivered, acknowledged to the registered
            // listener, and its action run; otherwise it waits as pending until it becomes active.
            if (outputToken.equals(this.output)) {
                this.pendingOutput = null;
                OutputRequest outputRequest = this.session;
                if (outputRequest != null) {
                    CallbackAdapter callbackAdapter = (CallbackAdapter) outputRequest.listener;
                    if (callbackAdapter != null) {
                        callbackAdapter.deliver(outputToken);
                    }
                }
                OutputRequest outputRequest2 = this.session;
                if (outputRequest2 != null) {
                    LeaseListener leaseListener = (LeaseListener) sessionRegistry.byId.get(sessionInfo.key);
                    if (leaseListener != null) {
                        leaseListener.invoke(new AndroidProtectedViewAck(a_2.o0(sessionInfo), outputRequest2.viewId, outputToken.revision, true));
                    }
                }
                rtmpAction.run();
                return;
            }
            this.pendingOutput = new Pending(outputToken, rtmpAction);
        }
    }

    /**
     * Idempotent: a second close returns at once.
     */
    public final void close() {
        SessionRegistry sessionRegistry = this.host;
        sessionRegistry.mutex.assertLocked();
        if (this.released) {
            return;
        }
        OutputRequest outputRequest = this.session;
        if (outputRequest != null) {
            outputRequest.cancel();
        }
        this.released = true;
        this.prepared = false;
        sessionRegistry.byKey.remove(this.config);
        // The generation bump here keeps late attach or accept work from reviving a closed
        // controller.
        this.generation++;
        setOutput(null);
        this.pendingOutput = null;
        OutputRequest outputRequest2 = this.session;
        if (outputRequest2 != null) {
            FailureCallback failureCallback = (FailureCallback) outputRequest2.failureCallback;
            if (failureCallback != null) {
                failureCallback.onFailure();
            }
            // The request's callbacks are cleared after the failure callback runs, so it fires at
            // most once from here.
            outputRequest2.closed = true;
            outputRequest2.listener = null;
            outputRequest2.failureCallback = null;
            outputRequest2.cleanup = null;
            outputRequest2.ready = false;
            outputRequest2.extra = null;
        }
        this.session = null;
        // Scope cancellation comes last, after state is torn down.
        Coroutines.cancel(this.coroutineScope);
    }

    public final void setOutput(OutputToken outputToken) {
        this.output = outputToken;
        this.outputState.update(outputToken);
    }
}
