/*
 * Holds the locals of a suspended PlayerController.loadWithLease call so the call can resume where
 * it stopped. invokeSuspend stores the resume value in result, sets the sign bit of labelBits and
 * re-enters loadWithLease with null arguments and this object. The saved fields then supply the
 * state in place of those arguments.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.sync.Mutex;

public final class LoadWithLeaseContinuation extends ContinuationImpl {
    public PlayerLease tracker;
    public CommandCounter pending;
    public PreparedSession sink;
    public Function1 handler;
    public String sessionId;
    public boolean finished;
    public int retries;
    public long startTime;
    public long endTime;
    public Function0 source;
    public SuspendLambda target;
    public Mutex channel;
    public int labelBits;
    public Object result;
    public final PlayerController owner;
    public LoadWithLeaseContinuation(PlayerController controller, Continuation continuation) {
        super(continuation);
        this.owner = controller;
    }
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit flags re-entry for loadWithLease while the lower bits keep the saved label.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.loadWithLease(null, null, null, null, null, false, this);
    }
}
