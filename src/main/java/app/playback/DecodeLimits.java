package app.playback;

/**
 * Limits of software decoding held by one YlSoftwareDecodeBudget: the most bytes and the most
 * frames that may be reserved from the shared ResourcePool at once.
 */
public final class DecodeLimits {
    public final long maxBytes;
    public final int maxFrames;

    public DecodeLimits(long maxBytes, int maxFrames) {
        this.maxBytes = maxBytes;
        this.maxFrames = maxFrames;
    }

    /**
     * Value equality on both limits, so two budgets with the same numbers compare equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DecodeLimits)) {
            return false;
        }
        DecodeLimits other = (DecodeLimits) obj;
        return this.maxBytes == other.maxBytes && this.maxFrames == other.maxFrames;
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields equals compares, so equal limits hash alike.
        return (Long.hashCode(this.maxBytes) * 31) + this.maxFrames;
    }

    @Override
    public final String toString() {
        return "DecodeLimits(maxBytes=" + this.maxBytes + ", maxFrames=" + this.maxFrames + ")";
    }
}
