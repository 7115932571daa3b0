/*
 * Immutable value naming a pinned video quality and a track id along with a reason string,
 * compared and hashed on all three fields.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Video quality or track that playback is pinned to, with the reason for it.
 */
public final class FixedVideoState {
    public final String reason;
    public final VideoQuality quality;
    public final String fixedTrackId;

    public FixedVideoState(VideoQuality quality, String fixedTrackId, String reason) {
        this.quality = quality;
        this.fixedTrackId = fixedTrackId;
        this.reason = reason;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FixedVideoState)) {
            return false;
        }
        FixedVideoState that = (FixedVideoState) other;
        if (!Intrinsics.areEqual(this.quality, that.quality)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fixedTrackId, that.fixedTrackId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, that.reason)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = (this.quality == null ? 0 : this.quality.hashCode()) * 31;
        int trackIdHash = this.fixedTrackId != null ? this.fixedTrackId.hashCode() : 0;
        // reason is dereferenced without a null check, so hashCode needs a non-null reason.
        // quality and fixedTrackId may be null and hash as 0.
        return this.reason.hashCode() + ((trackIdHash + hash) * 31);
    }

    @Override
    public String toString() {
        // The printed prefix is YlFixedVideoState, not the class name.
        return "YlFixedVideoState(quality=" + this.quality + ", fixedTrackId=" + this.fixedTrackId + ", reason=" + this.reason + ")";
    }

    // Bit 4 of mask replaces the reason with "initial"
    public FixedVideoState(String reason, int mask) {
        // Only the 4 bit is tested: mask 5 gives the reason "initial", while mask 3 keeps the
        // given reason. Quality and track id are always null here.
        this(null, null, (mask & 4) != 0 ? "initial" : reason);
    }
}
