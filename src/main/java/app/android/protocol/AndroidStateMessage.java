package app.android.protocol;

import equality.Equality;
import hashing.HashCombiner;
import java.util.List;

/**
 * The mutable List fields are stored as given, so a caller changing a list later also changes this
 * message's equality and hash.
 */
public final class AndroidStateMessage {
    public final String loadRequestId;
    public final String sessionId;
    public final long revision;
    public final long sequence;
    public final PlaybackStatus status;
    public final TimelineMessage timeline;
    public final VideoGeometryMessage geometry;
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
        String newLoadRequestId = (mask & 1) != 0 ? source.loadRequestId : loadRequestId;
        String newSessionId = (mask & 2) != 0 ? source.sessionId : sessionId;
        long newRevision = (mask & 4) != 0 ? source.revision : revision;
        long newSequence = (mask & 8) != 0 ? source.sequence : sequence;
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
        // All sixteen fields take part, so two states that differ only in sequence are unequal.
        return Equality.equal(this.loadRequestId, that.loadRequestId) && Equality.equal(this.sessionId, that.sessionId) && Equality.equal(this.revision, that.revision) && Equality.equal(this.sequence, that.sequence) && Equality.equal(this.status, that.status) && Equality.equal(this.timeline, that.timeline) && Equality.equal(this.geometry, that.geometry) && Equality.equal(this.audioTracks, that.audioTracks) && Equality.equal(this.videoTracks, that.videoTracks) && Equality.equal(this.engine, that.engine) && Equality.equal(this.decoderMode, that.decoderMode) && Equality.equal(this.decoderIdentity, that.decoderIdentity) && Equality.equal(this.metrics, that.metrics) && Equality.equal(this.failure, that.failure) && Equality.equal(this.videoSelection, that.videoSelection) && Equality.equal(this.livePlayback, that.livePlayback);
    }

    @Override
    public final int hashCode() {
        int result = AndroidStateMessage.class.hashCode();
        // Identifiers and counters are folded first, then the nested messages. Changing this order
        // changes every hash value but keeps it consistent with equals as long as the same fields
        // stay covered.
        int base = HashCombiner.mixLong(this.sequence, HashCombiner.mixLong(this.revision, HashCombiner.mixString(HashCombiner.mixString(result * 31, 31, this.loadRequestId), 31, this.sessionId), 31), 31);
        int engineHash = 31 * (31 * (31 * (31 * (31 * (31 * (base + Equality.hash(this.status)) + Equality.hash(this.timeline)) + Equality.hash(this.geometry)) + Equality.hash(this.audioTracks)) + Equality.hash(this.videoTracks)) + Equality.hash(this.engine));
        // decoderIdentity is mixed as a nullable string after decoderMode, matching its place in
        // the equals chain.
        int decoderHash = HashCombiner.mixString(31 * (engineHash + Equality.hash(this.decoderMode)), 31, this.decoderIdentity);
        // Each earlier partial result is multiplied by 31 before the next field is added. Overflow
        // simply wraps, as usual for int arithmetic.
        return 31 * (31 * (31 * (decoderHash + Equality.hash(this.metrics)) + Equality.hash(this.failure)) + Equality.hash(this.videoSelection)) + Equality.hash(this.livePlayback);
    }

    @Override
    public final String toString() {
        return "AndroidStateMessage(loadRequestId=" + this.loadRequestId + ", sessionId=" + this.sessionId + ", revision=" + this.revision + ", sequence=" + this.sequence + ", status=" + this.status + ", timeline=" + this.timeline + ", geometry=" + this.geometry + ", audioTracks=" + this.audioTracks + ", videoTracks=" + this.videoTracks + ", engine=" + this.engine + ", decoderMode=" + this.decoderMode + ", decoderIdentity=" + this.decoderIdentity + ", metrics=" + this.metrics + ", failure=" + this.failure + ", videoSelection=" + this.videoSelection + ", livePlayback=" + this.livePlayback + ")";
    }
}
