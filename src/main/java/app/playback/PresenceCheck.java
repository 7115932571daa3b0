package app.playback;

/**
 * Suspend function that reports whether its PresenceTarget argument is non-null.
 */
public final class PresenceCheck extends E2.i_2 implements M2.p_2 {
    public Object value;

    @Override
    public final Object e(Object obj, Object obj2) {
        PresenceTarget presenceTarget = (PresenceTarget) obj;
        return ((PresenceCheck) f((C2.d_2) obj2, presenceTarget)).i(y2.h_2.a);
    }

    @Override
    public final C2.d_2 f(C2.d_2 continuation, Object obj) {
        PresenceCheck presenceCheck = new PresenceCheck(2, continuation);
        // The argument is kept on the new instance because i() receives only the resume value.
        presenceCheck.value = obj;
        return presenceCheck;
    }

    @Override
    public final Object i(Object obj) {
        PresenceTarget presenceTarget = (PresenceTarget) this.value;
        o3.l_2.a0(obj);
        return presenceTarget != null;
    }

    public PresenceCheck(int arity, C2.d_2 continuation) {
        super(arity, continuation);
    }
}
