package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resume frame that re-enters PlaybackSession3.pause.
 */
public final class PauseContinuation extends ContinuationImpl {
    public Object result;
    public int resumeState;
    public final PlaybackSession3 owner;

    public PauseContinuation(PlaybackSession3 owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        resumeState |= Integer.MIN_VALUE;
        return owner.pause(this);
    }
}
