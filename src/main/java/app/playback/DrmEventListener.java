/*
 * Forwards MediaDrm events to a KeyStatusHandler as KeyStatus values, only for the live session it
 * was registered for by MediaDrmSession.attach. An event counts only if the session is not
 * released, still uses the same MediaDrm instance and carries the same session id.
 */
package app.playback;

import android.media.MediaDrm;
import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;

public final class DrmEventListener implements MediaDrm.OnEventListener {
    public final KeyStatusHandler callback;
    public final MediaDrm drm;
    public final MediaDrmSession session;

    public DrmEventListener(KeyStatusHandler callback, MediaDrmSession session, MediaDrm drm) {
        this.callback = callback;
        this.session = session;
        this.drm = drm;
    }

    @Override
    public final void onEvent(MediaDrm mediaDrm, byte[] sessionId, int event, int extra, byte[] data) {
        Intrinsics.checkNotNullParameter(mediaDrm, "<unused var>");
        MediaDrmSession mediaDrmSession = this.session;
        // close sets released and nulls drm, so events reaching a listener left on an old or
        // closed MediaDrm are ignored.
        if (mediaDrmSession.released || mediaDrmSession.drm != this.drm || sessionId == null) {
            return;
        }
        byte[] expectedSessionId = mediaDrmSession.sessionId;
        // Arrays.equals compares contents; close nulls the stored id, so late events stop here.
        if (expectedSessionId == null || !Arrays.equals(expectedSessionId, sessionId)) {
            return;
        }
        KeyStatusHandler keyStatusHandler = this.callback;
        // Provisioning, key required, key expired and session reclaimed map to their statuses, the
        // last to failed; every other event code is dropped.
        if (event == MediaDrm.EVENT_PROVISION_REQUIRED) {
            keyStatusHandler.onKeyStatus(KeyStatus.PROVISION_REQUIRED);
            return;
        }
        if (event == MediaDrm.EVENT_KEY_REQUIRED) {
            keyStatusHandler.onKeyStatus(KeyStatus.KEY_REQUIRED);
        } else if (event != MediaDrm.EVENT_KEY_EXPIRED) {
            if (event != MediaDrm.EVENT_SESSION_RECLAIMED) {
                return;
            }
            keyStatusHandler.onKeyStatus(KeyStatus.FAILED);
        } else {
            keyStatusHandler.onKeyStatus(KeyStatus.EXPIRED);
        }
    }
}
