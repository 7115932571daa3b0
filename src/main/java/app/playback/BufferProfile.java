/*
 * Immutable buffer settings: minimum and maximum buffered duration in milliseconds plus a byte
 * target, compared field by field.
 */
package app.playback;

import util.MessageUtils;

public final class BufferProfile {
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int targetBufferBytes;

    public BufferProfile(int minBufferMs, int maxBufferMs, int targetBufferBytes) {
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.targetBufferBytes = targetBufferBytes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BufferProfile)) return false;
        BufferProfile other = (BufferProfile) obj;
        return this.minBufferMs == other.minBufferMs
                && this.maxBufferMs == other.maxBufferMs
                && this.targetBufferBytes == other.targetBufferBytes;
    }

    @Override
    public final int hashCode() {
        // Folds in all three fields that equals compares, so equal profiles always share a hash.
        return Integer.hashCode(this.targetBufferBytes) + MessageUtils.combineInt(this.maxBufferMs, Integer.hashCode(this.minBufferMs) * 31, 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("YlBufferProfile(minBufferMs=");
        sb.append(this.minBufferMs);
        sb.append(", maxBufferMs=");
        sb.append(this.maxBufferMs);
        sb.append(", targetBufferBytes=");
        sb.append(this.targetBufferBytes);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Keeps the duration bounds of to and replaces only the byte target; e.g. (2000, 50000, 0)
     * with 8000000 gives (2000, 50000, 8000000).
     */
    public static BufferProfile withTargetBufferBytes(BufferProfile to, int targetBufferBytes) {
        return new BufferProfile(to.minBufferMs, to.maxBufferMs, targetBufferBytes);
    }
}
