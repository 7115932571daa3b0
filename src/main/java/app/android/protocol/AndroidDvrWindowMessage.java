package app.android.protocol;

import equality.Equality;
import hashing.HashCombiner;
import text.StringBuilderFactory;

/**
 * Start and end are stored as given, so nothing here enforces startMs <= endMs.
 */
public final class AndroidDvrWindowMessage {
    public final long startMs;
    public final long endMs;

    public AndroidDvrWindowMessage(long startMs, long endMs) {
        this.startMs = startMs;
        this.endMs = endMs;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null || !other.getClass().equals(AndroidDvrWindowMessage.class)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        AndroidDvrWindowMessage that = (AndroidDvrWindowMessage) other;
        return Equality.equal(this.startMs, that.startMs) && Equality.equal(this.endMs, that.endMs);
    }

    @Override
    public final int hashCode() {
        int result = AndroidDvrWindowMessage.class.hashCode();
        // endMs is added last through Equality.hash rather than mixed with a further multiply.
        return HashCombiner.mixLong(this.startMs, result * 31, 31) + Equality.hash(this.endMs);
    }

    @Override
    public final String toString() {
        // Produces "AndroidDvrWindowMessage(startMs=<start>, endMs=<end>)", with each value
        // written as a long.
        return HashCombiner.appendLongAndBuild(StringBuilderFactory.startWithLong("AndroidDvrWindowMessage(startMs=", this.startMs, ", endMs="), this.endMs, ")");
    }
}
