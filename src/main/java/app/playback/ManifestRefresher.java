package app.playback;

import java.util.concurrent.ScheduledFuture;

/** A periodic manifest reload; stop() cancels it. */
public final class ManifestRefresher {
    public final ScheduledFuture task;

    public ManifestRefresher(ScheduledFuture task) {
        this.task = task;
    }

    public final void stop() {
        // cancel(false) lets a reload already running finish; only later runs are stopped.
        task.cancel(false);
    }
}
