// Stand-in for Media3's androidx.media3.exoplayer.drm.DrmSession.
package androidx.media3.exoplayer.drm;

import androidx.annotation.Nullable;
import androidx.media3.decoder.CryptoConfig;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

public interface DrmSession {
    /**
     * Only three states here; Media3 also defines STATE_RELEASED (0) and STATE_OPENING (2).
     */
    int STATE_ERROR = 1;
    int STATE_OPENED = 3;
    int STATE_OPENED_WITH_KEYS = 4;

    /** A failure of a DRM session. */
    class DrmSessionException extends IOException {
        public final int errorCode;

        public DrmSessionException(Throwable cause, int errorCode) {
            super(cause);
            this.errorCode = errorCode;
        }
    }

    int getState();

    default boolean playClearSamplesWithoutKeys() { return false; }

    @Nullable
    DrmSessionException getError();

    UUID getSchemeUuid();

    @Nullable
    CryptoConfig getCryptoConfig();

    @Nullable
    Map<String, String> queryKeyStatus();

    @Nullable
    byte[] getOfflineLicenseKeySetId();

    boolean requiresSecureDecoder(String mimeType);

    void acquire(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher);

    void release(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher);
}
