/*
 * Holds the result handed back on resumption and the resume state that PlayerDrmHostApi needs
 * between suspensions.
 */
package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

/**
 * Resume frame whose resumption re-enters PlayerDrmHostApi.attachProtectedView.
 */
public final class AttachProtectedViewContinuation extends ContinuationImpl {
    public Object result;
    public int resumeState;
    public final PlayerDrmHostApi owner;

    public AttachProtectedViewContinuation(PlayerDrmHostApi owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        resumeState |= Integer.MIN_VALUE;
        // The sign bit of resumeState is set before re-entry as the flag that this call is a
        // resumption; the first argument goes as null.
        return owner.attachProtectedView(null, this);
    }
}
