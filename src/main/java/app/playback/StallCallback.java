package app.playback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Fails the session with the watchdog's error, unless the session has moved to another generation
 * or been disposed since the watchdog was armed.
 */
public final class StallCallback implements Function1 {
    public final long generation;
    public final PlaybackSession session;

    public StallCallback(long generation, PlaybackSession session) {
        this.generation = generation;
        this.session = session;
    }

    @Override
    public final Object invoke(Object errorInfo) {
        PlaybackSession session = this.session;
        if (!session.disposed && session.generation == this.generation) {
            session.failWithWatchdogError((ErrorInfo) errorInfo);
        }
        return Unit.INSTANCE;
    }
}
