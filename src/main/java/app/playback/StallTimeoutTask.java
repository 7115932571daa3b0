package app.playback;

import android.util.Log;

/**
 * The stall watchdog's timeout: when it runs and the watchdog still holds its token, the phase
 * lasted beyond the timeout and the callback fails the session.
 */
public final class StallTimeoutTask implements Runnable {
    public final F.o_2 watchdog;
    public final long token;
    public final StallCallback callback;
    public final ErrorInfo errorInfo;
    public final String description;

    public StallTimeoutTask(F.o_2 watchdog, long token, StallCallback callback, ErrorInfo errorInfo, String description) {
        this.watchdog = watchdog;
        this.token = token;
        this.callback = callback;
        this.errorInfo = errorInfo;
        this.description = description;
    }

    @Override
    public final void run() {
        // A re-armed or disarmed watchdog has a newer token, so this timeout is stale.
        if (this.watchdog.a_3 != this.token) {
            return;
        }
        Log.w("yl_player_android", "stall timeout: " + this.description);
        this.callback.invoke(this.errorInfo);
    }
}
