package app.playback;

import android.media.MediaDrm;
import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

public final class DrmEventListener implements MediaDrm.OnEventListener {
    public final KeyStatusHandler callback;
    public final MediaDrm drm;
    public final MediaDrmSession session;

    public DrmEventListener(KeyStatusHandler keyStatusHandler, MediaDrmSession mediaDrmSession, MediaDrm mediaDrm) {
        this.callback = keyStatusHandler;
        this.session = mediaDrmSession;
        this.drm = mediaDrm;
    }

    /**
     * Ignores events for a released session, another MediaDrm instance, or a different session id,
     * so a reused listener cannot report for a new session.
     */
    @Override
    public final void onEvent(MediaDrm mediaDrm, byte[] sessionId, int event, int extra, byte[] data) {
        Intrinsics.checkNotNullParameter(mediaDrm, "<unused var>");
        MediaDrmSession mediaDrmSession = this.session;
        if (mediaDrmSession.released || mediaDrmSession.drm != this.drm || sessionId == null) {
            return;
        }
        byte[] expectedSessionId = mediaDrmSession.sessionId;
        if (expectedSessionId == null || !Arrays.equals(expectedSessionId, sessionId)) {
            return;
        }
        KeyStatusHandler keyStatusHandler = this.callback;
        // Events 1, 2, 3 and 5 map to provisioning, key required, expired and failed; every other
        // event code is dropped.
        if (event == 1) {
            keyStatusHandler.onKeyStatus(KeyStatus.PROVISION_REQUIRED);
            return;
        }
        if (event == 2) {
            keyStatusHandler.onKeyStatus(KeyStatus.KEY_REQUIRED);
        } else if (event != 3) {
            if (event != 5) {
                return;
            }
            keyStatusHandler.onKeyStatus(KeyStatus.FAILED);
        } else {
            keyStatusHandler.onKeyStatus(KeyStatus.EXPIRED);
        }
    }
}
