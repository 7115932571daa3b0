/*
 * Resume state for a suspended RetryingPlaybackSession.selectQuality call. invokeSuspend records
 * the result, sets the sign bit of labelBits and calls selectQuality again with a null argument
 * and this continuation, so sessionState survives the suspension.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import app.android.protocol.VideoConstraintsMessage;
import kotlin.coroutines.Continuation;

public final class SelectQualityContinuation extends ContinuationImpl {
    public Object result;
    public int labelBits;
    public VideoConstraintsMessage sessionState;
    public final RetryingPlaybackSession owner;
    public SelectQualityContinuation(RetryingPlaybackSession owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.selectQuality(null, this);
    }
}
