/*
 * Carries RetryingPlaybackSession.stop's state across a suspension. invokeSuspend saves the
 * resumed value and re-enters stop with this object as its continuation.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AwaitContinuation extends ContinuationImpl {
    public final RetryingPlaybackSession owner;
    public Object result;
    public int resumeState;

    public AwaitContinuation(RetryingPlaybackSession retryingPlaybackSession, ContinuationImpl continuation) {
        super(continuation);
        this.owner = retryingPlaybackSession;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit so that stop treats the call as a resume.
        this.resumeState |= -2147483648;
        return owner.stop(this);
    }
}
