package app.playback;

import coroutines.ContinuationFrame;
import suspension.Resumable;

/**
 * Resume frame for execute. The null first argument is ignored on resumption because state comes
 * from this frame.
 */
public final class ExecuteContinuation extends ContinuationFrame {
    public Object result;
    public int resumeState;
    public final ChannelSession owner;

    public ExecuteContinuation(ChannelSession owner, Resumable completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        resumeState |= Integer.MIN_VALUE;
        return owner.execute(null, this);
    }
}
