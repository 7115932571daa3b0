package app.playback;

import java.util.function.LongUnaryOperator;

/**
 * Adds a fixed delta, clamping at Long.MAX_VALUE instead of wrapping; assumes the delta is not
 * negative.
 */
public final class SaturatingAdder implements LongUnaryOperator {
    public final long delta;

    public SaturatingAdder(long j) {
        this.delta = j;
    }

    @Override
    public final long applyAsLong(long j) {
        return this.delta > Long.MAX_VALUE - j ? Long.MAX_VALUE : j + this.delta;
    }
}
