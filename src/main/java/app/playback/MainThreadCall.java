package app.playback;

import android.os.Looper;

import async.WorkScope;
import core.UnitValue;
import coroutines.BaseContinuation;
import functions.RtmpAction;
import functions.SuspendInvokable;
import kotlin.jvm.internal.Intrinsics;
import support.ProtocolChecks;
import suspension.Resumable;

/**
 * Runs action on the owner's handler thread and fails if it is called on any other looper.
 */
public final class MainThreadCall extends BaseContinuation implements SuspendInvokable {
    public final HandlerOwner owner;
    public final RtmpAction action;

    public MainThreadCall(HandlerOwner owner, RtmpAction action, Resumable completion) {
        super(2, completion);
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each invocation builds a fresh frame, so state is not shared between calls.
        return ((MainThreadCall) create((Resumable) obj2, (WorkScope) obj)).invokeSuspend(UnitValue.VALUE);
    }

    @Override
    public final Resumable create(Resumable completion, Object value) {
        return new MainThreadCall(this.owner, action, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failure delivered as the resume value before running the action.
        ProtocolChecks.throwOnFailure(result);
        // Checks the identity of the current looper, so a thread with no looper also fails.
        if (!Intrinsics.areEqual(Looper.myLooper(), owner.handler.getLooper())) {
            throw new IllegalStateException("Check failed.");
        }
        return action.invoke();
    }
}
