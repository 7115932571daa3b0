package app.playback;

/**
 * Suspend predicate over a pair: true when its flag is set or its second
 * value is present.
 */
public final class ActiveStateCheck extends E2.i_2 implements M2.p_2 {

    @Override
    public final Object e(Object state, Object continuation) {
        // Builds a fresh frame holding the state, then runs it at once with the unit value as the
        // resumed result.
        return ((ActiveStateCheck) f((C2.d_2) continuation, (y2.b_2) state)).i(y2.h_2.a);
    }

    public ActiveStateCheck(int arity, C2.d_2 completion) {
        super(arity, completion);
    }

    public Object state;

    @Override
    public final C2.d_2 f(C2.d_2 completion, Object state) {
        ActiveStateCheck frame = new ActiveStateCheck(2, completion);
        frame.state = state;
        return frame;
    }

    @Override
    public final Object i(Object result) {
        y2.b_2 active = (y2.b_2) state;
        o3.l_2.a0(result);
        // The flag is cast to Boolean, so it must hold a Boolean; a missing second value means
        // inactive only when the flag is false.
        return Boolean.valueOf((Boolean) active.k || active.l != null);
    }
}
