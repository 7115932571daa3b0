/*
 * An immutable value of three optional caps with value equality, so constraints with the same caps
 * compare and hash alike.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Caps a fixed video quality must stay within: size and bitrate, each nullable for no cap. Built
 * from the Dart side's video constraints; AmfIo.checkQualityCaps reads it.
 */
public final class QualityConstraint {
    public final Integer maxWidth;
    public final Integer maxHeight;
    public final Integer maxBitrate;

    public QualityConstraint(Integer maxWidth, Integer maxHeight, Integer maxBitrate) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxBitrate = maxBitrate;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QualityConstraint)) {
            return false;
        }
        QualityConstraint other = (QualityConstraint) obj;
        // Intrinsics.areEqual counts two nulls as equal, so a missing cap matches only another
        // missing cap.
        return Intrinsics.areEqual(this.maxWidth, other.maxWidth) && Intrinsics.areEqual(this.maxHeight, other.maxHeight) && Intrinsics.areEqual(this.maxBitrate, other.maxBitrate);
    }

    @Override
    public final int hashCode() {
        // A null field adds 0, then each step multiplies by 31; for example, width 1920 with no
        // height or bitrate gives (1920*31+0)*31+0 = 1845120.
        int hash = (this.maxWidth == null ? 0 : this.maxWidth.hashCode()) * 31;
        int hash2 = (hash + (this.maxHeight == null ? 0 : this.maxHeight.hashCode())) * 31;
        return hash2 + (this.maxBitrate == null ? 0 : this.maxBitrate.hashCode());
    }

    @Override
    public final String toString() {
        return "QualityConstraint(maxWidth=" + this.maxWidth + ", maxHeight=" + this.maxHeight + ", maxBitrate=" + this.maxBitrate + ")";
    }
}
