/*
 * Adds a fixed delta to a long, clamping at Long.MAX_VALUE instead of wrapping. For example, delta
 * 10 applied to MAX_VALUE-5 gives MAX_VALUE.
 */
package app.playback;

import java.util.function.LongUnaryOperator;

public final class SaturatingAdder implements LongUnaryOperator {
    public final long delta;

    public SaturatingAdder(long delta) {
        this.delta = delta;
    }

    @Override
    public final long applyAsLong(long value) {
        return this.delta > Long.MAX_VALUE - value ? Long.MAX_VALUE : value + this.delta;
    }
}
