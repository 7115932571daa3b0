/*
 * Saves the suspended state of PlayerController.prepare, with pending holding a Deferred across
 * the suspension. invokeSuspend stores the resumed value, sets the sign bit of stateBits and calls
 * prepare again with a null first argument and this frame.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.Deferred;

/**
 * Suspension state for prepare; the sign bit in stateBits marks a resumed call.
 */
public final class PrepareContinuation extends ContinuationImpl {
    public final PlayerController owner;

    public int stateBits;

    public Object result;

    public Deferred pending;

    public PrepareContinuation(PlayerController session, ContinuationImpl continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.prepare(null, this);
    }
}
