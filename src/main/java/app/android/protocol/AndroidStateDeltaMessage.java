/*
 * Immutable partial playback update for a session, carrying two revision numbers, a sequence
 * number, optional position values, live-edge values each paired with a separate presence flag,
 * and metrics. It is compared, hashed and sent as an eleven-entry positional list in declaration
 * order, and fromList reads the same indices back. The presence flags are stored apart from their
 * values, and nothing in this class checks that a flag agrees with whether its value is null.
 */
package app.android.protocol;

import java.util.Arrays;
import java.util.List;
import util.MessageUtils;

public final class AndroidStateDeltaMessage {
    public final String sessionId;
    public final long previousRevision;
    public final long revision;
    public final long sequence;
    /**
     * Boxed so it can be null; fromList reads it, bufferedPositionMs and liveOffsetMs through
     * PigeonCodec.toNullableLong.
     */
    public final Long positionMs;
    public final Long bufferedPositionMs;
    /**
     * Primitive, so it always has a value even when isAtLiveEdge is null.
     */
    public final boolean hasIsAtLiveEdge;
    public final Boolean isAtLiveEdge;
    /**
     * Like hasIsAtLiveEdge, kept as its own field beside the nullable liveOffsetMs.
     */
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
        // All eleven fields must match, including both presence flags.
        return MessageUtils.equal(this.sessionId, that.sessionId) && MessageUtils.equal(this.previousRevision, that.previousRevision) && MessageUtils.equal(this.revision, that.revision) && MessageUtils.equal(this.sequence, that.sequence) && MessageUtils.equal(this.positionMs, that.positionMs) && MessageUtils.equal(this.bufferedPositionMs, that.bufferedPositionMs) && MessageUtils.equal(this.hasIsAtLiveEdge, that.hasIsAtLiveEdge) && MessageUtils.equal(this.isAtLiveEdge, that.isAtLiveEdge) && MessageUtils.equal(this.hasLiveOffsetMs, that.hasLiveOffsetMs) && MessageUtils.equal(this.liveOffsetMs, that.liveOffsetMs) && MessageUtils.equal(this.metrics, that.metrics);
    }

    @Override
    public final int hashCode() {
        int result = AndroidStateDeltaMessage.class.hashCode();
        // Innermost is sessionId mixed into the class hash times 31, then previousRevision,
        // revision, sequence, positionMs, bufferedPositionMs and hasIsAtLiveEdge are wrapped
        // around it in declaration order; the result is carried into the next line.
        int liveEdgeHash = MessageUtils.mixBoolean(MessageUtils.mixNullableLong(this.bufferedPositionMs, MessageUtils.mixNullableLong(this.positionMs, MessageUtils.mixLong(this.sequence, MessageUtils.mixLong(this.revision, MessageUtils.mixLong(this.previousRevision, MessageUtils.mixString(result * 31, 31, this.sessionId), 31), 31), 31), 31), 31), 31, this.hasIsAtLiveEdge);
        // Continues the same chain: adds isAtLiveEdge, multiplies by 31, mixes hasLiveOffsetMs and
        // liveOffsetMs, then adds the metrics hash last.
        return MessageUtils.mixNullableLong(this.liveOffsetMs, MessageUtils.mixBoolean((MessageUtils.hash(this.isAtLiveEdge) + liveEdgeHash) * 31, 31, this.hasLiveOffsetMs), 31) + MessageUtils.hash(this.metrics);
    }

    @Override
    public final String toString() {
        return "AndroidStateDeltaMessage(sessionId=" + this.sessionId + ", previousRevision=" + this.previousRevision + ", revision=" + this.revision + ", sequence=" + this.sequence + ", positionMs=" + this.positionMs + ", bufferedPositionMs=" + this.bufferedPositionMs + ", hasIsAtLiveEdge=" + this.hasIsAtLiveEdge + ", isAtLiveEdge=" + this.isAtLiveEdge + ", hasLiveOffsetMs=" + this.hasLiveOffsetMs + ", liveOffsetMs=" + this.liveOffsetMs + ", metrics=" + this.metrics + ")";
    }

    /**
     * The list form sent on the channel: the fields in declaration order.
     */
    public final List<Object> toList() {
        // Index 0 is sessionId and index 10 is metrics; the two flags sit at 6 and 8.
        return Arrays.asList(this.sessionId, this.previousRevision, this.revision, this.sequence, this.positionMs, this.bufferedPositionMs, this.hasIsAtLiveEdge, this.isAtLiveEdge, this.hasLiveOffsetMs, this.liveOffsetMs, this.metrics);
    }

    public static AndroidStateDeltaMessage fromList(List<Object> list) {
        // Entries 6 and 8 are unboxed into boolean parameters, so a null there throws
        // NullPointerException, while entry 7 stays a Boolean and may be null.
        return new AndroidStateDeltaMessage((String) list.get(0), PigeonCodec.toLong(list.get(1)), PigeonCodec.toLong(list.get(2)), PigeonCodec.toLong(list.get(3)), PigeonCodec.toNullableLong(list.get(4)), PigeonCodec.toNullableLong(list.get(5)), ((Boolean) list.get(6)), (Boolean) list.get(7), ((Boolean) list.get(8)), PigeonCodec.toNullableLong(list.get(9)), (PlaybackMetrics) list.get(10));
    }
}
