/*
 * Immutable full playback state snapshot with sixteen fields, from request and session ids and
 * counters through status, timeline, geometry, track lists, engine and decoder details, metrics,
 * failure, video selection and live playback. copy builds a new snapshot that takes each field
 * either from a source snapshot or from its own argument, chosen per bit of a mask. The same
 * sixteen fields, in declaration order, drive equality, hashing, toString and the positional list
 * used on the channel.
 */
package app.android.protocol;

import java.util.Arrays;
import util.MessageUtils;
import java.util.List;

public final class AndroidStateMessage {
    public final String loadRequestId;
    public final String sessionId;
    /**
     * Primitive counters, read from the list through PigeonCodec.toLong.
     */
    public final long revision;
    public final long sequence;
    public final PlaybackStatus status;
    public final TimelineMessage timeline;
    public final VideoGeometryMessage geometry;
    /**
     * Raw list types with unchecked elements; the constructor stores the caller's list reference,
     * so later changes to that list show through this message and its hash.
     */
    public final List audioTracks;
    public final List videoTracks;
    public final EngineKind engine;
    public final AndroidDecoderType decoderMode;
    public final String decoderIdentity;
    public final Metrics metrics;
    public final FailureMessage failure;
    public final VideoSelectionMessage videoSelection;
    public final LivePlaybackStateMessage livePlayback;

    public AndroidStateMessage(String loadRequestId, String sessionId, long revision, long sequence, PlaybackStatus status, TimelineMessage timeline, VideoGeometryMessage geometry, List audioTracks, List videoTracks, EngineKind engine, AndroidDecoderType decoderMode, String decoderIdentity, Metrics metrics, FailureMessage failure, VideoSelectionMessage videoSelection, LivePlaybackStateMessage livePlayback) {
        this.loadRequestId = loadRequestId;
        this.sessionId = sessionId;
        this.revision = revision;
        this.sequence = sequence;
        this.status = status;
        this.timeline = timeline;
        this.geometry = geometry;
        this.audioTracks = audioTracks;
        this.videoTracks = videoTracks;
        this.engine = engine;
        this.decoderMode = decoderMode;
        this.decoderIdentity = decoderIdentity;
        this.metrics = metrics;
        this.failure = failure;
        this.videoSelection = videoSelection;
        this.livePlayback = livePlayback;
    }

    // Each set bit in mask takes that field from source instead of the given argument.
    public static AndroidStateMessage copy(AndroidStateMessage source, String loadRequestId, String sessionId, long revision, long sequence, PlaybackStatus status, TimelineMessage timeline, VideoGeometryMessage geometry, List audioTracks, List videoTracks, EngineKind engine, AndroidDecoderType decoderMode, String decoderIdentity, Metrics metrics, FailureMessage failure, VideoSelectionMessage videoSelection, LivePlaybackStateMessage livePlayback, int mask) {
        // Bits follow constructor order: 1 loadRequestId, 2 sessionId, 4 revision, 8 sequence, up
        // to 0x8000 livePlayback; bits above 0x8000 are ignored.
        String newLoadRequestId = (mask & 1) != 0 ? source.loadRequestId : loadRequestId;
        String newSessionId = (mask & 2) != 0 ? source.sessionId : sessionId;
        // Example: to change only revision and sequence, pass mask 0xFFF3, which clears bits 4 and
        // 8 so all other fields come from source.
        long newRevision = (mask & 4) != 0 ? source.revision : revision;
        long newSequence = (mask & 8) != 0 ? source.sequence : sequence;
        // With mask 0 every field comes from the arguments and source is never dereferenced, so it
        // may then be null; with mask 0xFFFF the result equals source.
        PlaybackStatus newStatus = (mask & 0x10) != 0 ? source.status : status;
        TimelineMessage newTimeline = (mask & 0x20) != 0 ? source.timeline : timeline;
        VideoGeometryMessage newGeometry = (mask & 0x40) != 0 ? source.geometry : geometry;
        List newAudioTracks = (mask & 0x80) != 0 ? source.audioTracks : audioTracks;
        List newVideoTracks = (mask & 0x100) != 0 ? source.videoTracks : videoTracks;
        EngineKind newEngine = (mask & 0x200) != 0 ? source.engine : engine;
        AndroidDecoderType newDecoderMode = (mask & 0x400) != 0 ? source.decoderMode : decoderMode;
        String newDecoderIdentity = (mask & 0x800) != 0 ? source.decoderIdentity : decoderIdentity;
        Metrics newMetrics = (mask & 0x1000) != 0 ? source.metrics : metrics;
        FailureMessage newFailure = (mask & 0x2000) != 0 ? source.failure : failure;
        VideoSelectionMessage newVideoSelection = (mask & 0x4000) != 0 ? source.videoSelection : videoSelection;
        LivePlaybackStateMessage newLivePlayback = (mask & 0x8000) != 0 ? source.livePlayback : livePlayback;
        // Object fields taken from source are shared by reference with it, not duplicated.
        return new AndroidStateMessage(newLoadRequestId, newSessionId, newRevision, newSequence, newStatus, newTimeline, newGeometry, newAudioTracks, newVideoTracks, newEngine, newDecoderMode, newDecoderIdentity, newMetrics, newFailure, newVideoSelection, newLivePlayback);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null || !other.getClass().equals(AndroidStateMessage.class)) {
            return false;
        }
        if (this == other) {
            return true;
        }
        AndroidStateMessage that = (AndroidStateMessage) other;
        // Every one of the sixteen fields must match, the track lists by MessageUtils.equal.
        return MessageUtils.equal(this.loadRequestId, that.loadRequestId) && MessageUtils.equal(this.sessionId, that.sessionId) && MessageUtils.equal(this.revision, that.revision) && MessageUtils.equal(this.sequence, that.sequence) && MessageUtils.equal(this.status, that.status) && MessageUtils.equal(this.timeline, that.timeline) && MessageUtils.equal(this.geometry, that.geometry) && MessageUtils.equal(this.audioTracks, that.audioTracks) && MessageUtils.equal(this.videoTracks, that.videoTracks) && MessageUtils.equal(this.engine, that.engine) && MessageUtils.equal(this.decoderMode, that.decoderMode) && MessageUtils.equal(this.decoderIdentity, that.decoderIdentity) && MessageUtils.equal(this.metrics, that.metrics) && MessageUtils.equal(this.failure, that.failure) && MessageUtils.equal(this.videoSelection, that.videoSelection) && MessageUtils.equal(this.livePlayback, that.livePlayback);
    }

    @Override
    public final int hashCode() {
        int result = AndroidStateMessage.class.hashCode();
        // First stage of one hash chain: class hash times 31, then loadRequestId, sessionId,
        // revision and sequence in that order.
        int base = MessageUtils.mixLong(this.sequence, MessageUtils.mixLong(this.revision, MessageUtils.mixString(MessageUtils.mixString(result * 31, 31, this.loadRequestId), 31, this.sessionId), 31), 31);
        // Adds status through engine, each step multiplied by 31, and ends with a final multiply
        // so decoderMode can be added next.
        int engineHash = 31 * (31 * (31 * (31 * (31 * (31 * (base + MessageUtils.hash(this.status)) + MessageUtils.hash(this.timeline)) + MessageUtils.hash(this.geometry)) + MessageUtils.hash(this.audioTracks)) + MessageUtils.hash(this.videoTracks)) + MessageUtils.hash(this.engine));
        // Adds decoderMode, multiplies by 31, then mixes in decoderIdentity.
        int decoderHash = MessageUtils.mixString(31 * (engineHash + MessageUtils.hash(this.decoderMode)), 31, this.decoderIdentity);
        // Adds metrics, failure, videoSelection and livePlayback last, keeping declaration order
        // across the whole chain.
        return 31 * (31 * (31 * (decoderHash + MessageUtils.hash(this.metrics)) + MessageUtils.hash(this.failure)) + MessageUtils.hash(this.videoSelection)) + MessageUtils.hash(this.livePlayback);
    }

    @Override
    public final String toString() {
        return "AndroidStateMessage(loadRequestId=" + this.loadRequestId + ", sessionId=" + this.sessionId + ", revision=" + this.revision + ", sequence=" + this.sequence + ", status=" + this.status + ", timeline=" + this.timeline + ", geometry=" + this.geometry + ", audioTracks=" + this.audioTracks + ", videoTracks=" + this.videoTracks + ", engine=" + this.engine + ", decoderMode=" + this.decoderMode + ", decoderIdentity=" + this.decoderIdentity + ", metrics=" + this.metrics + ", failure=" + this.failure + ", videoSelection=" + this.videoSelection + ", livePlayback=" + this.livePlayback + ")";
    }

    /**
     * The list form sent on the channel: the fields in declaration order.
     */
    public final List<Object> toList() {
        // Sixteen entries; index 0 is loadRequestId and index 15 is livePlayback.
        return Arrays.asList(this.loadRequestId, this.sessionId, this.revision, this.sequence, this.status, this.timeline, this.geometry, this.audioTracks, this.videoTracks, this.engine, this.decoderMode, this.decoderIdentity, this.metrics, this.failure, this.videoSelection, this.livePlayback);
    }

    public static AndroidStateMessage fromList(List<Object> list) {
        // Entries 2 and 3 go through PigeonCodec.toLong; the rest are cast by position, so a short
        // list or mismatched type throws here.
        return new AndroidStateMessage((String) list.get(0), (String) list.get(1), PigeonCodec.toLong(list.get(2)), PigeonCodec.toLong(list.get(3)), (PlaybackStatus) list.get(4), (TimelineMessage) list.get(5), (VideoGeometryMessage) list.get(6), (List) list.get(7), (List) list.get(8), (EngineKind) list.get(9), (AndroidDecoderType) list.get(10), (String) list.get(11), (Metrics) list.get(12), (FailureMessage) list.get(13), (VideoSelectionMessage) list.get(14), (LivePlaybackStateMessage) list.get(15));
    }
}
