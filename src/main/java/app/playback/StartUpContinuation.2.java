package app.playback;

import coroutines.ContinuationFrame;

/**
 * Resume frame that re-enters ChannelSession.startUp.
 */
public final class StartUpContinuation extends ContinuationFrame {
    public Object result;
    public int resumeState;
    public final ChannelSession owner;

    public StartUpContinuation(ChannelSession owner, ContinuationFrame completion) {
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
