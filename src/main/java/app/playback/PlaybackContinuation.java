package app.playback;

import runtime.ValueRef;

/**
 * Suspension state for runTimedRequest; the fields hold values kept across a resume.
 */
public final class PlaybackContinuation extends E2.c_2 {
    public final CallManager owner;

    public int stateBits;

    public Object result;

    public long position;

    public boolean finished;

    public ValueRef writer;

    public PendingWrite pending;

    public Throwable error;

    public PlaybackContinuation(CallManager callManager, E2.c_2 continuation) {
        super(continuation);
        this.owner = callManager;
    }

    @Override
    public final Object i(Object obj) {
        this.result = obj;
        // The sign bit marks this as a resumed call, so runTimedRequest continues from saved state
        // rather than starting over.
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.runTimedRequest(null, 0L, false, null, this);
    }
}
