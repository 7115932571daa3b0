// Stand-in for Media3's androidx.media3.exoplayer.drm.DrmSessionManager.
package androidx.media3.exoplayer.drm;

import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.analytics.PlayerId;

public interface DrmSessionManager {
    /** A manager for content without DRM: protected formats get an error session. */
    DrmSessionManager DRM_UNSUPPORTED = new DrmSessionManager() {
        @Override
        public void setPlayer(Looper playbackLooper, PlayerId playerId) {}

        @Nullable
        @Override
        public DrmSession acquireSession(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher, Format format) {
            if (format.drmInitData == null) return null;
            return new ErrorStateDrmSession(new DrmSession.DrmSessionException(
                    new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME),
                    PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED));
        }

        @Override
        public int getCryptoType(Format format) {
            return format.drmInitData != null ? C.CRYPTO_TYPE_UNSUPPORTED : C.CRYPTO_TYPE_NONE;
        }
    };

    /** Hands out references to pre-acquired sessions. */
    interface DrmSessionReference {
        /**
         * Media3's DrmSessionManager also has a default preacquireSession that returns this EMPTY
         * reference; this stub has no such method.
         */
        DrmSessionReference EMPTY = () -> {};

        void release();
    }

    default void prepare() {}

    default void release() {}

    void setPlayer(Looper playbackLooper, PlayerId playerId);

    @Nullable
    DrmSession acquireSession(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher, Format format);

    int getCryptoType(Format format);
}
