package app.playback;

import E2.c_2;
import app.android.protocol.AndroidProtectedViewCommand;

public final class SuspendContinuation extends c_2 {
    public AndroidProtectedViewCommand pendingState;
    public VideoOutputController target;
    public Object result;
    public int label;
    public final SessionRegistry registry;

    public SuspendContinuation(SessionRegistry sessionRegistry, c_2 continuation) {
        super(continuation);
        this.registry = sessionRegistry;
    }

    @Override
    public final Object i(Object obj) {
        this.result = obj;
        // Setting the sign bit of the label marks a resumption so the claim call continues from
        // its saved state instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return this.registry.claim(null, this);
    }
}
