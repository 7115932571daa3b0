/*
 * Value pair of a seek ticket and a target position in milliseconds, equal only when both match.
 */
package app.playback;

public final class PendingSeek {
    public final long ticket;
    public final long positionMs;

    public PendingSeek(long ticket, long positionMs) {
        this.ticket = ticket;
        this.positionMs = positionMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PendingSeek)) return false;
        PendingSeek other = (PendingSeek) obj;
        return this.ticket == other.ticket && this.positionMs == other.positionMs;
    }

    @Override
    public final int hashCode() {
        // E.g. ticket 2 and position 5000 hash to 2 * 31 + 5000 = 5062, since Long.hashCode of a
        // small non-negative long is the value itself.
        return Long.hashCode(this.positionMs) + Long.hashCode(this.ticket) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("YlPendingSeek(ticket=");
        sb.append(this.ticket);
        sb.append(", positionMs=");
        sb.append(this.positionMs);
        sb.append(")");
        return sb.toString();
    }
}
