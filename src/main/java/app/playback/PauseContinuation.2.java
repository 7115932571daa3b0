package app.playback;

import coroutines.ContinuationFrame;

/**
 * Resume frame that re-enters PlaybackSession3.pause.
 */
public final class PauseContinuation extends ContinuationFrame {
    public Object result;
    public int resumeState;
    public final PlaybackSession3 owner;

    public PauseContinuation(PlaybackSession3 owner, ContinuationFrame completion) {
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
