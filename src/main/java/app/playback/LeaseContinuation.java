package app.playback;

import coroutines.ContinuationFrame;

/**
 * Resume frame for LeaseHandle.acquire. The time fields are kept across suspension.
 */
public final class LeaseContinuation extends ContinuationFrame {
    public long elapsed;
    public long total;
    public long endTime;
    public long startTime;
    public Object result;
    public int resumeState;
    public final LeaseHandle owner;

    public LeaseContinuation(LeaseHandle owner, ContinuationFrame completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        resumeState |= Integer.MIN_VALUE;
        return LeaseHandle.acquire(owner, null, this);
    }
}
