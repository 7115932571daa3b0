/*
 * Provides a wall clock that reads System.currentTimeMillis through one shared instance, alongside
 * a static single-thread scheduled executor whose tasks run one at a time.
 */
package app.playback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** Shared instance together with its single-thread scheduled executor. */
public final class SharedScheduler implements WallClock {
    public static final SharedScheduler instance = new SharedScheduler();
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(4));

    @Override
    public final long wallTimeMs() {
        return System.currentTimeMillis();
    }
}
