/*
 * Holds the suspended state of startWithRecovery: label, the saved PlayerLease and the resume
 * result. Resuming stores the result, sets label's top bit and re-enters startWithRecovery with
 * null arguments and this object, which carries the state.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation of the suspending [CallManager.startWithRecovery] call.
 */
public final class StartWithRecoveryContinuation extends ContinuationImpl {
    public PlayerLease state;
    public Object result;
    public int label;
    public final CallManager owner;

    public StartWithRecoveryContinuation(CallManager callManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = callManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as being resumed
        this.label |= Integer.MIN_VALUE;
        return this.owner.startWithRecovery(null, null, null, this);
    }
}
