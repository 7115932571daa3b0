package app.playback;

import E2.c_2;
import f3.a_2;

/**
 * Resume state for a suspended playWithFallback call, keeping the engines, surface and loop
 * counters across suspension.
 */
public final class SessionResumeContinuation2 extends c_2 {
    public a_2 channel;
    public PlayerEngine first;
    public PlayerEngine second;
    public VideoSurface state;
    public int count;
    public int index;
    public Object result;
    public int labelBits;
    public final RetryingPlaybackSession owner;
    public SessionResumeContinuation2(RetryingPlaybackSession retryingPlaybackSession, c_2 continuation) {
        super(continuation);
        this.owner = retryingPlaybackSession;
    }
    @Override
    public final Object i(Object obj) {
        this.result = obj;
        // The sign bit tells playWithFallback this is a resumption rather than a fresh call.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.playWithFallback(null, this);
    }
}
