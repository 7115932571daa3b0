/*
 * Suspension frame for ChannelSession.execute, carrying the resumed result and the resume state.
 */
package app.playback;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExecuteContinuation extends ContinuationImpl {
    public Object result;
    public int resumeState;
    public final ChannelSession owner;

    public ExecuteContinuation(ChannelSession owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        resumeState |= Integer.MIN_VALUE;
        // Marks the resumption with the sign bit of resumeState and re-enters execute with this
        // frame and a null first argument.
        return owner.execute(null, this);
    }
}
