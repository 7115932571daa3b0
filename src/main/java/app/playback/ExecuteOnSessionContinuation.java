/*
 * Suspension frame for Media3Engine.executeOnSession, with a slot for a clock function.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;
import kotlin.coroutines.Continuation;

public final class ExecuteOnSessionContinuation extends ContinuationImpl {
    /**
     * Keeps a clock function reachable while the call is suspended.
     */
    public Function0 clock;
    public Object result;
    public int resumeState;
    public final Media3Engine owner;

    public ExecuteOnSessionContinuation(Media3Engine owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        resumeState |= Integer.MIN_VALUE;
        // Sets the sign bit of resumeState to flag a resumption, then re-enters executeOnSession
        // with this frame.
        return owner.executeOnSession(null, this);
    }
}
