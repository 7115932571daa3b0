/*
 * Suspend lambda that runs a Function0 on the owning PlaybackThread's handler looper and returns
 * its result, failing when it runs on any other thread.
 */
package app.playback;

import android.os.Looper;

import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

public final class MainThreadCall extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PlaybackThread owner;
    public final Function0 action;

    public MainThreadCall(PlaybackThread owner, Function0 action, Continuation completion) {
        super(2, completion);
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance bound to the given continuation and runs it at once, so each
        // call starts from a clean frame.
        return ((MainThreadCall) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new MainThreadCall(this.owner, action, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The action runs only when Looper.myLooper is the handler's looper; resumed on any other
        // thread, the call ends in an IllegalStateException.
        if (!Intrinsics.areEqual(Looper.myLooper(), owner.handler.getLooper())) {
            throw new IllegalStateException("Check failed.");
        }
        return action.invoke();
    }
}
