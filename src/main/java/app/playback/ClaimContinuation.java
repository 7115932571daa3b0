/*
 * Holds the suspended state of SessionRegistry.claim: the pending command, target controller, last
 * result and resume label. invokeSuspend stores the incoming result, sets the sign bit of label
 * and re-enters claim with a null first argument and this continuation.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.android.protocol.AndroidProtectedViewCommand;
import kotlin.coroutines.Continuation;

public final class ClaimContinuation extends ContinuationImpl {
    public AndroidProtectedViewCommand pendingState;
    public VideoOutputController target;
    public Object result;
    public int label;
    public final SessionRegistry registry;

    public ClaimContinuation(SessionRegistry registry, Continuation continuation) {
        super(continuation);
        this.registry = registry;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.registry.claim(null, this);
    }
}
