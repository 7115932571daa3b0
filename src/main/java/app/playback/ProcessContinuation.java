package app.playback;

import runtime.TaskHandle;

/**
 * Suspension state for loadAsync; the sign bit in stateBits marks a resumed call.
 */
public final class ProcessContinuation extends E2.c_2 {
    public final PlaybackSession2 owner;

    public int stateBits;

    public Object result;

    public TaskHandle pending;

    public ProcessContinuation(PlaybackSession2 session, E2.c_2 continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object i(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.loadAsync(null, this);
    }
}
