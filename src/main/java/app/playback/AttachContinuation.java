/*
 * Suspension frame for RetryingPlaybackSession.attachSurface, keeping its surface lease and last
 * result between resumptions.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AttachContinuation extends ContinuationImpl {
    public VideoSurface lease;
    public Object result;
    public int resumeState;
    public final RetryingPlaybackSession owner;

    public AttachContinuation(RetryingPlaybackSession owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        resumeState |= Integer.MIN_VALUE;
        // Sets the sign bit of resumeState as a resume flag and re-enters attachSurface with this
        // frame, passing null as the first argument.
        return owner.attachSurface(null, this);
    }
}
