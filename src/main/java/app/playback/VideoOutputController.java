/*
 * Tracks the video output of one session in SessionRegistry. A generation counter invalidates
 * older surfaces. attachOutput starts a SurfaceAttacher for a new surface, acceptOutput confirms
 * an output for the current generation, and close ends the controller for good. attachOutput,
 * acceptOutput and close each require the registry mutex; outputState publishes the current
 * output.
 */
package app.playback;

import android.view.Surface;
import util.SharedHelpers;
import app.android.protocol.AndroidProtectedViewAck;
import app.android.protocol.VideoGeometryMessage;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineScope;
import callbacks.FailureCallback;
import kotlin.Pair;
import kotlinx.coroutines.sync.Mutex;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
import io.OutputSurfaceDriver;
import kotlin.jvm.internal.Intrinsics;
import app.registry.ProtectedViewClaim;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.sync.MutexKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

public final class VideoOutputController {
    public final SessionInfo config;
    public final CoroutineScope coroutineScope;
    public boolean enabled;
    public final Mutex frameBuffer;
    public final SessionRegistry host;
    public final CallbackAdapter listener;
    public final MutableStateFlow outputState;
    public boolean prepared;
    /**
     * Holds at most one output waiting to become active, with its callback; a newer one replaces
     * it.
     */
    public Pair<OutputToken, Function0<?>> pendingOutput;
    public VideoGeometryMessage pendingResult;
    public boolean released;
    public ProtectedViewClaim claim;
    public OutputToken output;
    /**
     * Volatile because releaseIfCurrent reads it without asserting the mutex.
     */
    public volatile long generation;
    public final OutputSurfaceDriver clock;

    public VideoOutputController(SessionRegistry host, SessionInfo config, OutputSurfaceDriver clock, CallbackAdapter listener) {
        this.host = host;
        this.config = config;
        this.clock = clock;
        this.listener = listener;
        this.coroutineScope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(host.scope));
        this.frameBuffer = MutexKt.Mutex(false);
        this.outputState = StateFlowKt.MutableStateFlow(null);
        // prepared starts false, so acceptOutput ignores outputs until it is set.
        this.enabled = true;
    }

    public final void attachOutput(Surface surface) {
        SessionRegistry sessionRegistry = this.host;
        sessionRegistry.mutex.assertLocked();
        // Example: generation 3 becomes 4 before the launch, so work started for 3 is rejected by
        // acceptOutput and releaseIfCurrent.
        long newGeneration = this.generation + 1;
        this.generation = newGeneration;
        setOutput(null);
        this.pendingOutput = null;
        ProtectedViewClaim claim = this.claim;
        if (claim != null) {
            FailureCallback failureCallback = (FailureCallback) claim.failureCallback;
            if (failureCallback != null) {
                // The claim's failure callback learns that the old output is gone before the new
                // surface attaches.
                failureCallback.onFailure();
            }
        }
        // SurfaceAttacher gets the generation it was started for.
        BuildersKt.launch(this.coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SurfaceAttacher(this, surface, newGeneration, null));
    }

    /**
     * Accepts an output only for the current generation; one that is not yet the active
     * output is kept as pending until it is.
     */
    public final void acceptOutput(OutputToken outputToken, Function0 accepted) {
        SessionRegistry sessionRegistry = this.host;
        SessionInfo sessionInfo = this.config;
        Intrinsics.checkNotNullParameter(outputToken, "output");
        Intrinsics.checkNotNullParameter(accepted, "accepted");
        sessionRegistry.mutex.assertLocked();
        // A released, unprepared or disabled controller drops the output silently, and accepted
        // never runs.
        if (!this.released && this.prepared && this.enabled) {
            // At generation 4 only OutputToken(4, true) passes.
            OutputToken expected = new OutputToken(this.generation, true);
            if (!outputToken.equals(expected)) {
                return;
            }
            if (outputToken.equals(this.output)) {
                this.pendingOutput = null;
                ProtectedViewClaim claim = this.claim;
                if (claim != null) {
                    CallbackAdapter callbackAdapter = (CallbackAdapter) claim.callbackAdapter;
                    if (callbackAdapter != null) {
                        callbackAdapter.invoke(outputToken);
                    }
                }
                ProtectedViewClaim current = this.claim;
                if (current != null) {
                    // The acknowledgement goes to the registry listener keyed by this session's
                    // playerId, after the claim's own adapter.
                    Function1 leaseListener = (Function1) sessionRegistry.sessionCallbacks.get(sessionInfo.playerId);
                    if (leaseListener != null) {
                        leaseListener.invoke(new AndroidProtectedViewAck(SharedHelpers.toPlayerRecord(sessionInfo), current.viewId, outputToken.revision, true));
                    }
                }
                accepted.invoke();
                return;
            }
            // Not yet the active output: it is parked, and the callback runs only through a later
            // call.
            this.pendingOutput = new Pair(outputToken, accepted);
        }
    }

    public final void close() {
        SessionRegistry sessionRegistry = this.host;
        sessionRegistry.mutex.assertLocked();
        if (this.released) {
            return;
        }
        ProtectedViewClaim claim = this.claim;
        if (claim != null) {
            // The claim is cancelled before any state is cleared.
            claim.cancel();
        }
        this.released = true;
        this.prepared = false;
        sessionRegistry.byKey.remove(this.config);
        // The bump invalidates in-flight attachments and releases of the old generation.
        this.generation++;
        setOutput(null);
        this.pendingOutput = null;
        ProtectedViewClaim current = this.claim;
        if (current != null) {
            FailureCallback failureCallback = (FailureCallback) current.failureCallback;
            if (failureCallback != null) {
                failureCallback.onFailure();
            }
            // The claim is detached only after its failure callback has run.
            current.closed = true;
            current.callbackAdapter = null;
            current.failureCallback = null;
            current.resizeAction = null;
            current.ready = false;
            current.surface = null;
        }
        this.claim = null;
        // Cancelling the scope last also stops any SurfaceAttacher still running.
        CoroutineScopeKt.cancel(this.coroutineScope, null);
    }

    /**
     * The release action of the surface attached for [generation]: the output is dropped only
     * while that generation is still current, so a late release cannot clear a newer output.
     */
    public final void releaseIfCurrent(long generation) {
        // Example: a release for generation 3 after attachOutput moved to 4 leaves the output
        // untouched.
        if (this.generation == generation) {
            setOutput(null);
        }
    }

    public final void setOutput(OutputToken outputToken) {
        this.output = outputToken;
        // The field and the flow change together; StateFlow does not re-emit a value equal to the
        // current one.
        this.outputState.setValue(outputToken);
    }
}
