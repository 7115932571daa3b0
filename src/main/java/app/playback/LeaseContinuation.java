/*
 * Suspension frame for PlayerLease.runExclusive, keeping its elapsed, total, start and end times
 * across suspensions.
 */
package app.playback;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LeaseContinuation extends ContinuationImpl {
    public long elapsed;
    public long total;
    public long endTime;
    public long startTime;
    public Object result;
    public int resumeState;
    public final PlayerLease owner;

    public LeaseContinuation(PlayerLease owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        resumeState |= Integer.MIN_VALUE;
        // Flags the resumption with the sign bit of resumeState and re-enters runExclusive with
        // this frame.
        return owner.runExclusive(null, this);
    }
}
