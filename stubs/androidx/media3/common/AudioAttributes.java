// Stand-in for Media3's androidx.media3.common.AudioAttributes.
package androidx.media3.common;

import androidx.annotation.Nullable;

public final class AudioAttributes {
    public static final AudioAttributes DEFAULT = new Builder().build();

    public final int contentType;
    public final int flags;
    public final int usage;
    public final int allowedCapturePolicy;
    public final int spatializationBehavior;

    /**
     * This Builder lacks Media3's setAllowedCapturePolicy and setSpatializationBehavior, so every
     * instance keeps ALLOW_CAPTURE_BY_ALL and SPATIALIZATION_BEHAVIOR_AUTO.
     */
    public static final class Builder {
        private int contentType = C.AUDIO_CONTENT_TYPE_UNKNOWN;
        private int flags;
        private int usage = C.USAGE_MEDIA;
        private int allowedCapturePolicy = C.ALLOW_CAPTURE_BY_ALL;
        private int spatializationBehavior = C.SPATIALIZATION_BEHAVIOR_AUTO;

        public Builder setContentType(int contentType) { this.contentType = contentType; return this; }
        public Builder setFlags(int flags) { this.flags = flags; return this; }
        public Builder setUsage(int usage) { this.usage = usage; return this; }

        public AudioAttributes build() {
            return new AudioAttributes(contentType, flags, usage, allowedCapturePolicy, spatializationBehavior);
        }
    }

    private AudioAttributes(int contentType, int flags, int usage, int allowedCapturePolicy, int spatializationBehavior) {
        this.contentType = contentType;
        this.flags = flags;
        this.usage = usage;
        this.allowedCapturePolicy = allowedCapturePolicy;
        this.spatializationBehavior = spatializationBehavior;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioAttributes)) return false;
        AudioAttributes other = (AudioAttributes) o;
        return contentType == other.contentType && flags == other.flags && usage == other.usage
                && allowedCapturePolicy == other.allowedCapturePolicy && spatializationBehavior == other.spatializationBehavior;
    }

    @Override
    public int hashCode() {
        return (((527 + contentType) * 31 + flags) * 31 + usage) * 31 + allowedCapturePolicy * 7 + spatializationBehavior;
    }
}
