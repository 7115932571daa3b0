package app.playback;

import coroutines.ContinuationFrame;
import functions.RtmpAction;
import suspension.Resumable;

/**
 * Resume frame for executeOnSession. clock holds the clock action across a suspension.
 */
public final class ExecuteOnSessionContinuation extends ContinuationFrame {
    public RtmpAction clock;
    public Object result;
    public int resumeState;
    public final PlaybackSession3 owner;

    public ExecuteOnSessionContinuation(PlaybackSession3 owner, Resumable completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        resumeState |= Integer.MIN_VALUE;
        return owner.executeOnSession(null, this);
    }
}
