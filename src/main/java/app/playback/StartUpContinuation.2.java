package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

/**
 * Resume frame that re-enters ChannelSession.startUp.
 */
public final class StartUpContinuation extends ContinuationImpl {
    public Object result;
    public int resumeState;
    public final ChannelSession owner;

    public StartUpContinuation(ChannelSession owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        resumeState |= Integer.MIN_VALUE;
        return owner.startUp(this);
    }
}
