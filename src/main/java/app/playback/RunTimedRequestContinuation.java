/*
 * Keeps the state of CallManager.runTimedRequest across a suspension: its result, position,
 * finished flag, writer, pending request and error. On resumption it stores the incoming result,
 * sets the top bit of stateBits, and calls runTimedRequest again, passing itself as the
 * continuation.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class RunTimedRequestContinuation extends ContinuationImpl {
    public final CallManager owner;

    public int stateBits;

    public Object result;

    public long position;

    public boolean finished;

    public ObjectRef writer;

    public RequestHandle pending;

    public Throwable error;

    public RunTimedRequestContinuation(CallManager callManager, ContinuationImpl continuation) {
        super(continuation);
        this.owner = callManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.runTimedRequest(null, 0L, false, null, this);
    }
}
