package app.playback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs when the playback watchdog times out: reports the error only if the watchdog's token is
 * still the one seen when this was scheduled.
 */
public final class WatchdogTimeoutTask implements Function0 {
    public final StallWatchdog watchdog;
    /**
     * The watchdog token seen at scheduling; any later token change makes this task do nothing.
     */
    public final long expectedToken;
    public final StableError error;
    public final ErrorReporter reporter;
    public final String diagnostic;

    /**
     * Note the argument order: reporter comes before error.
     */
    public WatchdogTimeoutTask(StallWatchdog watchdog, long expectedToken, ErrorReporter reporter, StableError error, String diagnostic) {
        this.watchdog = watchdog;
        this.expectedToken = expectedToken;
        this.reporter = reporter;
        this.error = error;
        this.diagnostic = diagnostic;
    }

    @Override
    public final Object invoke() {
        // A token that moved since scheduling means newer state exists, so the stale error is
        // silently dropped and pending left as is.
        long current = this.watchdog.token;
        // With equal tokens, each run reports the error again; nothing here stops a second report.
        if (current == expectedToken) {
            // Clears pending before reporting, so the reporter sees no pending teardown.
            this.watchdog.phase = null;
            this.reporter.invoke(this.error, this.diagnostic);
        }
        return Unit.INSTANCE;
    }
}
