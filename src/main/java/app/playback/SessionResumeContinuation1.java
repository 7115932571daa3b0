package app.playback;

import E2.c_2;
import app.android.protocol.VideoConstraintsMessage;

/**
 * Resume state for a suspended selectQuality call; the fields hold values kept across suspension
 * points.
 */
public final class SessionResumeContinuation1 extends c_2 {
    public Object result;
    public int labelBits;
    public VideoConstraintsMessage sessionState;
    public final RetryingPlaybackSession owner;
    public SessionResumeContinuation1(RetryingPlaybackSession retryingPlaybackSession, c_2 continuation) {
        super(continuation);
        this.owner = retryingPlaybackSession;
    }
    @Override
    public final Object i(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the call as a resumption so selectQuality continues from its
        // saved label.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.selectQuality(null, this);
    }
}
