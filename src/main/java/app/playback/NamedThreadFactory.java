package app.playback;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Daemon thread factory; the kind names the pool: 1 the media HTTP client, 2 the playback task
 * executor, 3 the RTMP timeout scheduler, 4 the SharedScheduler.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        String name;
        switch (kind) {
            case 1:
                name = "media-http-";
                break;
            case 2:
                name = "playback-task-";
                break;
            case 3:
                name = "rtmp-timeout-";
                break;
            case 4:
                name = "media-scheduler-";
                break;
            default:
                // An unknown kind fails when the first thread is requested, not at construction.
                throw new IllegalStateException("unknown kind " + kind);
        }
        // Numbering starts at 1 for each factory, for example media-http-1, then media-http-2.
        Thread thread = new Thread(runnable, name + count.incrementAndGet());
        // Daemon threads do not keep the JVM running on exit.
        thread.setDaemon(true);
        return thread;
    }
}
