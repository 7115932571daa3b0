package app.android.protocol;

import equality.Equality;
import hashing.HashCombiner;

/**
 * Each has-flag is stored next to its nullable value, so equality can tell "field absent" from
 * "field present but null".
 */
public final class AndroidStateDeltaMessage {
    public final String sessionId;
    public final long previousRevision;
    public final long revision;
    public final long sequence;
    public final Long positionMs;
    public final Long bufferedPositionMs;
    public final boolean hasIsAtLiveEdge;
    public final Boolean isAtLiveEdge;
    public final boolean hasLiveOffsetMs;
    public final Long liveOffsetMs;
    public final PlaybackMetrics metrics;

    public AndroidStateDeltaMessage(String sessionId, long previousRevision, long revision, long sequence, Long positionMs, Long bufferedPositionMs, boolean hasIsAtLiveEdge, Boolean isAtLiveEdge, boolean hasLiveOffsetMs, Long liveOffsetMs, PlaybackMetrics metrics) {
        this.sessionId = sessionId;
        this.previousRevision = previousRevision;
        this.revision = revision;
        this.sequence = sequence;
        this.positionMs = positionMs;
        this.bufferedPositionMs = bufferedPositionMs;
        this.hasIsAtLiveEdge = hasIsAtLiveEdge;
        this.isAtLiveEdge = isAtLiveEdge;
        this.hasLiveOffsetMs = hasLiveOffsetMs;
        this.liveOffsetMs = liveOffsetMs;
        this.metrics = metrics;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null || !other.getClass().equals(AndroidStateDeltaMessage.class)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        AndroidStateDeltaMessage that = (AndroidStateDeltaMessage) other;
        // Every field, flags included, takes part in equality, so two deltas with the same values
        // but different has-flags are unequal.
        return Equality.equal(this.sessionId, that.sessionId) && Equality.equal(this.previousRevision, that.previousRevision) && Equality.equal(this.revision, that.revision) && Equality.equal(this.sequence, that.sequence) && Equality.equal(this.positionMs, that.positionMs) && Equality.equal(this.bufferedPositionMs, that.bufferedPositionMs) && Equality.equal(this.hasIsAtLiveEdge, that.hasIsAtLiveEdge) && Equality.equal(this.isAtLiveEdge, that.isAtLiveEdge) && Equality.equal(this.hasLiveOffsetMs, that.hasLiveOffsetMs) && Equality.equal(this.liveOffsetMs, that.liveOffsetMs) && Equality.equal(this.metrics, that.metrics);
    }

    @Override
    public final int hashCode() {
        int result = AndroidStateDeltaMessage.class.hashCode();
        // The hash starts from the class hash and folds fields in declaration order, each step
        // multiplying by 31; hashCode must keep covering the same fields that equals compares.
        int liveEdgeHash = HashCombiner.mixBoolean(HashCombiner.mixNullableLong(this.bufferedPositionMs, HashCombiner.mixNullableLong(this.positionMs, HashCombiner.mixLong(this.sequence, HashCombiner.mixLong(this.revision, HashCombiner.mixLong(this.previousRevision, HashCombiner.mixString(result * 31, 31, this.sessionId), 31), 31), 31), 31), 31), 31, this.hasIsAtLiveEdge);
        // isAtLiveEdge and metrics are added through Equality.hash, so a null in either still
        // hashes without throwing.
        return HashCombiner.mixNullableLong(this.liveOffsetMs, HashCombiner.mixBoolean((Equality.hash(this.isAtLiveEdge) + liveEdgeHash) * 31, 31, this.hasLiveOffsetMs), 31) + Equality.hash(this.metrics);
    }

    @Override
    public final String toString() {
        return "AndroidStateDeltaMessage(sessionId=" + this.sessionId + ", previousRevision=" + this.previousRevision + ", revision=" + this.revision + ", sequence=" + this.sequence + ", positionMs=" + this.positionMs + ", bufferedPositionMs=" + this.bufferedPositionMs + ", hasIsAtLiveEdge=" + this.hasIsAtLiveEdge + ", isAtLiveEdge=" + this.isAtLiveEdge + ", hasLiveOffsetMs=" + this.hasLiveOffsetMs + ", liveOffsetMs=" + this.liveOffsetMs + ", metrics=" + this.metrics + ")";
    }
}
