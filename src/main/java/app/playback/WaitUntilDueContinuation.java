/*
 * Keeps the suspended state of FfmpegPlayer.waitUntilDue between resumptions, namely two saved
 * longs, the resume label and the result handed back, and on resumption calls waitUntilDue again
 * with itself as the continuation.
 */
package app.playback;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WaitUntilDueContinuation extends ContinuationImpl {
    public long savedLong1;
    public long savedLong2;
    public Object result;
    public int label;
    public final FfmpegPlayer owner;

    public WaitUntilDueContinuation(FfmpegPlayer owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of label before re-entering waitUntilDue with this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.waitUntilDue(0L, 0L, this);
    }
}
