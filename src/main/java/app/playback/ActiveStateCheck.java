/*
 * Kotlin suspend lambda that takes a Pair and returns whether its first element, a Boolean flag,
 * is true or its second element is non-null. invoke builds a fresh frame through create, which
 * stores the pair in state, and then runs invokeSuspend once with Unit; the body never suspends,
 * so the result comes straight back.
 */
package app.playback;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Suspend predicate over a pair: true when its flag is set or its second
 * value is present.
 */
public final class ActiveStateCheck extends SuspendLambda implements Function2<Object, Object, Object> {

    @Override
    public final Object invoke(Object state, Object continuation) {
        // Each call gets its own frame, so calls running at the same time do not share state.
        return ((ActiveStateCheck) create((Pair) state, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public ActiveStateCheck(int arity, Continuation completion) {
        super(arity, completion);
    }

    public Object state;

    /**
     * Returns a new arity-2 frame bound to completion and leaves this frame's state untouched.
     */
    @Override
    public final Continuation create(Object state, Continuation completion) {
        ActiveStateCheck frame = new ActiveStateCheck(2, completion);
        frame.state = state;
        return frame;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Pair active = (Pair) state;
        // A failed incoming result is rethrown here, before the predicate is evaluated.
        ResultKt.throwOnFailure(result);
        // The first element must be a non-null Boolean, since a null fails on unboxing; for
        // example (false, x) gives true and (false, null) gives false.
        return Boolean.valueOf((Boolean) active.getFirst() || active.getSecond() != null);
    }
}
