package app.playback;

import coroutines.ContinuationFrame;

/**
 * Resume frame whose resumption re-enters DrmSession2.acquire.
 */
public final class SubmitContinuation extends ContinuationFrame {
    public Object result;
    public int resumeState;
    public final DrmSession2 owner;

    public SubmitContinuation(DrmSession2 owner, ContinuationFrame completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        resumeState |= Integer.MIN_VALUE;
        return owner.acquire(null, this);
    }
}
