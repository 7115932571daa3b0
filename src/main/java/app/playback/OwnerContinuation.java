package app.playback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation frame for PlayerController.runOnEntry. */
public final class OwnerContinuation extends ContinuationImpl {

    public final PlayerController owner;
    public OwnerContinuation(PlayerController owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    public int label;
    public SessionIdentity ownerState;
    public Object result;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The high bit marks the frame as resumed, so runOnEntry continues from label rather than
        // starting again.
        label |= Integer.MIN_VALUE;
        // Null arguments are passed on resume; the inputs are read back from this frame.
        return owner.runOnEntry(null, null, this);
    }
}
