// Stand-in for Media3's androidx.media3.exoplayer.drm.ErrorStateDrmSession: a session that is always in error.
package androidx.media3.exoplayer.drm;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.decoder.CryptoConfig;
import java.util.Map;
import java.util.UUID;

public final class ErrorStateDrmSession implements DrmSession {
    private final DrmSessionException error;

    public ErrorStateDrmSession(DrmSessionException error) {
        if (error == null) throw new NullPointerException();
        this.error = error;
    }

    @Override public int getState() { return STATE_ERROR; }
    @Override public boolean playClearSamplesWithoutKeys() { return false; }
    @Nullable @Override public DrmSessionException getError() { return error; }
    @Override public UUID getSchemeUuid() { return C.UUID_NIL; }
    @Nullable @Override public CryptoConfig getCryptoConfig() { return null; }
    @Nullable @Override public Map<String, String> queryKeyStatus() { return null; }
    @Nullable @Override public byte[] getOfflineLicenseKeySetId() { return null; }
    @Override public boolean requiresSecureDecoder(String mimeType) { return false; }
    @Override public void acquire(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher) {}
    @Override public void release(@Nullable DrmSessionEventListener.EventDispatcher eventDispatcher) {}
}
