/*
 * Value object holding optional limits on video width, height and frame rate, each of which may be
 * null, with equality, hash and text built from all three fields.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

public final class VideoConstraints {
    public final Double maxFrameRate;
    public final Integer maxHeight;
    public final Integer maxWidth;

    public VideoConstraints(Integer maxWidth, Integer maxHeight, Double maxFrameRate) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxFrameRate = maxFrameRate;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoConstraints)) {
            return false;
        }
        VideoConstraints videoConstraints = (VideoConstraints) obj;
        // Null-safe comparison: two nulls match, and frame rates compare with Double.equals, so
        // NaN equals NaN while 0.0 and -0.0 differ, matching hashCode.
        if (!Intrinsics.areEqual(this.maxWidth, videoConstraints.maxWidth) || !Intrinsics.areEqual(this.maxHeight, videoConstraints.maxHeight) || !Intrinsics.areEqual(this.maxFrameRate, videoConstraints.maxFrameRate)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Integer width = this.maxWidth;
        // Example: width 1920, height 1080 and no frame rate give (1920*31 + 1080)*31 = 1878600.
        int hash = (width == null ? 0 : width.hashCode()) * 31;
        Integer height = this.maxHeight;
        int hash2 = (hash + (height == null ? 0 : height.hashCode())) * 31;
        Double frameRate = this.maxFrameRate;
        return hash2 + (frameRate != null ? frameRate.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "YlVideoEnvelope(maxWidth=" + this.maxWidth + ", maxHeight=" + this.maxHeight + ", maxFrameRate=" + this.maxFrameRate + ")";
    }
}
