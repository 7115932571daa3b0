package app.playback;

import java.util.function.LongUnaryOperator;

/** Adds a fixed amount to a running total (AtomicLong.updateAndGet). */
public final class AddAmount implements LongUnaryOperator {
    public final long amount;

    public AddAmount(long amount) {
        this.amount = amount;
    }

    @Override
    public final long applyAsLong(long total) {
        // This is plain long addition, so a sum past Long.MAX_VALUE wraps around to a negative
        // value.
        return total + amount;
    }
}
