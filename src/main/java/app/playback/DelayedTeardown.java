package app.playback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Reports the error only if the holder's token is still the one seen when this was scheduled. */
public final class DelayedTeardown implements Function0 {
    public final StallWatchdog holder;
    public final long expectedToken;
    public final StableError payload;
    public final ErrorReporter target;
    public final String tag;

    public DelayedTeardown(StallWatchdog tokenHolder, long expectedToken, ErrorReporter eventSink, StableError errorEvent, String tag) {
        this.holder = tokenHolder;
        this.expectedToken = expectedToken;
        this.target = eventSink;
        this.payload = errorEvent;
        this.tag = tag;
    }

    @Override
    public final Object invoke() {
        // A token that moved since scheduling means newer state exists, so the stale error is
        // silently dropped and pending left as is.
        long current = this.holder.token;
        if (current == expectedToken) {
            // Clears pending before reporting, so the reporter sees no pending teardown.
            this.holder.phase = null;
            this.target.invoke(this.payload, this.tag);
        }
        return Unit.INSTANCE;
    }
}
