/*
 * Carries RetryingPlaybackSession.prepare's state across a suspension. invokeSuspend saves the
 * resumed value and re-enters prepare with this object as its continuation.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CallbackContinuation extends ContinuationImpl {
    public final RetryingPlaybackSession owner;
    public Object result;
    public int resumeState;

    public CallbackContinuation(RetryingPlaybackSession retryingPlaybackSession, ContinuationImpl continuation) {
        super(continuation);
        this.owner = retryingPlaybackSession;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeState |= -2147483648;
        // Passing this object back lets prepare pick up where it suspended instead of starting
        // fresh.
        return owner.prepare(this);
    }
}
