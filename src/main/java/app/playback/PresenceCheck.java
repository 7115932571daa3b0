/*
 * A suspend lambda that reports whether its OutputToken argument is non-null. invoke uses create
 * to build a fresh instance that holds the argument, then runs invokeSuspend at once with Unit;
 * the Boolean it returns is the answer.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.ResultKt;

public final class PresenceCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object value;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        OutputToken presenceTarget = (OutputToken) obj;
        return ((PresenceCheck) create(presenceTarget, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        PresenceCheck presenceCheck = new PresenceCheck(2, continuation);
        // The argument is kept on the new instance because invokeSuspend receives only the resume value.
        presenceCheck.value = obj;
        return presenceCheck;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        OutputToken presenceTarget = (OutputToken) this.value;
        // A failed Result passed as the resume value is rethrown before any answer is given.
        ResultKt.throwOnFailure(obj);
        return presenceTarget != null;
    }

    public PresenceCheck(int arity, Continuation continuation) {
        super(arity, continuation);
    }
}
