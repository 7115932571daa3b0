/*
 * Suspended state for releasing a PlayerLease. invokeSuspend saves the resumed value in input,
 * flags the resume, and runs a fresh ReleaseLease for the lease and its owner with this
 * continuation.
 */
package app.playback;

import kotlinx.coroutines.CompletableDeferred;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReleaseContinuation extends ContinuationImpl {
    public final PlayerLease owner;
    public Object input;
    public int resumeState;
    public CompletableDeferred result;

    public ReleaseContinuation(PlayerLease requestState, ContinuationImpl continuation) {
        super(continuation);
        this.owner = requestState;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.input = result;
        this.resumeState |= Integer.MIN_VALUE;
        return new ReleaseLease(owner, owner.owner).invoke(this);
    }
}
