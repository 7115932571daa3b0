/*
 * Wraps a scheduled future as a Closeable, so closing it cancels the task without interrupting a
 * run already in progress.
 */
package app.playback;

import java.io.Closeable;
import java.util.concurrent.ScheduledFuture;

public final class ScheduledFutureHandle implements Closeable {
    public final ScheduledFuture<?> future;

    public ScheduledFutureHandle(ScheduledFuture<?> future) {
        this.future = future;
    }

    @Override
    public final void close() {
        this.future.cancel(false);
    }
}
