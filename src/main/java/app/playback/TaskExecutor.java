/*
 * Shares one static two-thread pool across all instances; each instance also holds the
 * DefaultLeaseListener singleton as its repository function.
 */
package app.playback;

import app.playback.NamedThreadFactory;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import kotlin.jvm.functions.Function1;

public final class TaskExecutor {
    public final Function1 repository;

    /**
     * SynchronousQueue holds no tasks, so a task runs only if one of the two threads is idle.
     * Otherwise AbortPolicy throws RejectedExecutionException.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new SynchronousQueue(), new NamedThreadFactory(2), new ThreadPoolExecutor.AbortPolicy());

    public TaskExecutor() {
        DefaultLeaseListener defaultLeaseListener = DefaultLeaseListener.INSTANCE;
        this.repository = defaultLeaseListener;
    }
}
