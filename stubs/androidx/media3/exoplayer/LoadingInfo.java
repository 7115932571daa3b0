// Stand-in for Media3's androidx.media3.exoplayer.LoadingInfo.
package androidx.media3.exoplayer;

import androidx.media3.common.C;

public final class LoadingInfo {
    /** Builds loading info. */
    public static final class Builder {
        private long playbackPositionUs = C.TIME_UNSET;
        private float playbackSpeed = C.RATE_UNSET;
        private long lastRebufferRealtimeMs = C.TIME_UNSET;

        public Builder() {}

        private Builder(LoadingInfo info) {
            playbackPositionUs = info.playbackPositionUs;
            playbackSpeed = info.playbackSpeed;
            lastRebufferRealtimeMs = info.lastRebufferRealtimeMs;
        }

        public Builder setPlaybackPositionUs(long us) { playbackPositionUs = us; return this; }
        /**
         * This stub stores any speed, unlike Media3, which rejects one that is neither positive
         * nor C.RATE_UNSET; it also has no setter for lastRebufferRealtimeMs.
         */
        public Builder setPlaybackSpeed(float speed) { playbackSpeed = speed; return this; }
        public LoadingInfo build() { return new LoadingInfo(this); }
    }

    public final long playbackPositionUs;
    public final float playbackSpeed;
    public final long lastRebufferRealtimeMs;

    private LoadingInfo(Builder b) {
        playbackPositionUs = b.playbackPositionUs;
        playbackSpeed = b.playbackSpeed;
        lastRebufferRealtimeMs = b.lastRebufferRealtimeMs;
    }

    public Builder buildUpon() { return new Builder(this); }
}
