package app.playback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Listener that ignores what it is given; the default of TaskExecutor.repository. */
public final class DefaultLeaseListener implements Function1 {
    /**
     * Stateless, so one shared instance serves every caller.
     */
    public static final DefaultLeaseListener INSTANCE = new DefaultLeaseListener();

    @Override
    public final Object invoke(Object value) {
        return Unit.INSTANCE;
    }
}
