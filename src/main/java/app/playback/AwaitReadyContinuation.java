/*
 * Suspension frame for Media3Engine.awaitReady, holding the resumed result and a resume-state
 * word.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AwaitReadyContinuation extends ContinuationImpl {
    public Object result;
    public int resumeState;
    public final Media3Engine owner;

    public AwaitReadyContinuation(Media3Engine owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        resumeState |= Integer.MIN_VALUE;
        // Flags the resumption with the sign bit of resumeState, then re-enters awaitReady with
        // this frame.
        return owner.awaitReady(this);
    }
}
