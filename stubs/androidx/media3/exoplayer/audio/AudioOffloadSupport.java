// Stand-in for Media3's androidx.media3.exoplayer.audio.AudioOffloadSupport.
package androidx.media3.exoplayer.audio;

public final class AudioOffloadSupport {
    public static final AudioOffloadSupport DEFAULT_UNSUPPORTED = new Builder().build();

    /** Builds offload support values. */
    public static final class Builder {
        private boolean isFormatSupported;
        private boolean isGaplessSupported;
        private boolean isSpeedChangeSupported;

        /**
         * This Builder lacks Media3's setters, so build only yields the all-false value of
         * DEFAULT_UNSUPPORTED.
         */
        public AudioOffloadSupport build() {
            return new AudioOffloadSupport(isFormatSupported, isGaplessSupported, isSpeedChangeSupported);
        }
    }

    public final boolean isFormatSupported;
    public final boolean isGaplessSupported;
    public final boolean isSpeedChangeSupported;

    private AudioOffloadSupport(boolean isFormatSupported, boolean isGaplessSupported, boolean isSpeedChangeSupported) {
        this.isFormatSupported = isFormatSupported;
        this.isGaplessSupported = isGaplessSupported;
        this.isSpeedChangeSupported = isSpeedChangeSupported;
    }
}
