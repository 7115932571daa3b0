package app.playback;

import E2.c_2;
import E2.i_2;
import M2.l_2;

/**
 * Resume state for loadWithLease; fields hold locals that must survive each suspension.
 */
public final class SessionFlowContinuation extends c_2 {
    public LeaseHandle tracker;
    public TimeRange2 pending;
    public PreparedSession sink;
    public l_2 handler;
    public String sessionId;
    public boolean finished;
    public int retries;
    public long startTime;
    public long endTime;
    public M2.a_2 source;
    public i_2 target;
    public f3.a_2 channel;
    public int labelBits;
    public Object result;
    public final PlaybackSession2 owner;
    public SessionFlowContinuation(PlaybackSession2 playbackSession2, c_2 continuation) {
        super(continuation);
        this.owner = playbackSession2;
    }
    @Override
    public final Object i(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        // Nulls are passed because the real arguments are restored from this continuation on
        // resume.
        return this.owner.loadWithLease(null, null, null, null, null, false, this);
    }
}
