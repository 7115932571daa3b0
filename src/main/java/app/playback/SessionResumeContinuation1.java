package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.android.protocol.VideoConstraintsMessage;
import kotlin.coroutines.Continuation;

/**
 * Resume state for a suspended selectQuality call; the fields hold values kept across suspension
 * points.
 */
public final class SessionResumeContinuation1 extends ContinuationImpl {
    public Object result;
    public int labelBits;
    public VideoConstraintsMessage sessionState;
    public final RetryingPlaybackSession owner;
    public SessionResumeContinuation1(RetryingPlaybackSession retryingPlaybackSession, Continuation continuation) {
        super(continuation);
        this.owner = retryingPlaybackSession;
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the call as a resumption so selectQuality continues from its
        // saved label.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.selectQuality(null, this);
    }
}
