/*
 * Owns one MediaDrm session. attach creates the MediaDrm, opens a session, demands security level
 * HW_SECURE_ALL and registers the two listeners. getKeyRequest and provideKeyResponse then work on
 * that session, and close tears everything down. released is never reset, so an instance is
 * attached at most once; platform exceptions become PlayerException through toDrmException.
 */
package app.playback;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.ResourceBusyException;
import android.media.UnsupportedSchemeException;
import android.os.Handler;
import app.pigeon.MediaDrmFactory;
import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;
import kotlin.jvm.functions.Function0;
import java.util.HashMap;

public final class MediaDrmSession implements DrmKeySession {
    /**
     * Compared against 24, 25 and 28 in attach in place of reading Build.
     */
    public final int apiLevel;
    public final boolean secureDecodeRequired;
    public final Handler handler;
    public final Function0 drmFactory;
    public MediaDrm drm;
    public byte[] sessionId;
    /**
     * Set only by close; every later call sees the session as stale.
     */
    public boolean released;

    public MediaDrmSession(int apiLevel, boolean secureDecodeRequired, Handler handler) {
        MediaDrmFactory mediaDrmFactory = new MediaDrmFactory(6);
        this.apiLevel = apiLevel;
        this.secureDecodeRequired = secureDecodeRequired;
        this.handler = handler;
        this.drmFactory = mediaDrmFactory;
    }

    /**
     * A PlayerException passes through unchanged, so refusals thrown inside attach's try keep
     * their kind; unknown exceptions become DRM_ERROR.
     */
    public static PlayerException toDrmException(Exception exc) {
        if (exc instanceof PlayerException) {
            return (PlayerException) exc;
        }
        if (exc instanceof NotProvisionedException) {
            return new PlayerException(ErrorKind.NOT_PROVISIONED, null);
        }
        if (exc instanceof DeniedByServerException) {
            return new PlayerException(ErrorKind.DRM_LICENSE_DENIED, null);
        }
        if (exc instanceof ResourceBusyException) {
            return new PlayerException(ErrorKind.RESOURCE_EXHAUSTED, null);
        }
        if (exc instanceof UnsupportedSchemeException) {
            return new PlayerException(ErrorKind.UNSUPPORTED, null);
        }
        return new PlayerException(ErrorKind.DRM_ERROR, null);
    }

    @Override
    public final void attach(KeyStatusHandler keyStatusHandler) {
        // A second attach, or one after close, is refused as SESSION_STALE.
        if (this.released || this.drm != null) {
            throw new PlayerException(ErrorKind.SESSION_STALE, null);
        }
        int apiLevel = this.apiLevel;
        if (apiLevel < 24) {
            throw new PlayerException(ErrorKind.UNSUPPORTED, null);
        }
        if (this.secureDecodeRequired && apiLevel < 25) {
            throw new PlayerException(ErrorKind.SECURE_DECODE_UNSUPPORTED, null);
        }
        ErrorKind refusal = ErrorKind.SECURE_LEVEL_UNSUPPORTED;
        // Example: apiLevel 26 without secure decode passes the 24 and 25 checks but fails here.
        // With secure decode, level 24 fails one check earlier with SECURE_DECODE_UNSUPPORTED.
        if (apiLevel < 28) {
            throw new PlayerException(refusal, null);
        }
        try {
            MediaDrm mediaDrm = (MediaDrm) this.drmFactory.invoke();
            // drm and sessionId are stored before the checks, so close in the catch can release
            // them.
            this.drm = mediaDrm;
            byte[] openSession = mediaDrm.openSession();
            this.sessionId = openSession;
            Intrinsics.checkNotNullExpressionValue(openSession, "also(...)");
            // Only sessions opened at security level HW_SECURE_ALL are accepted.
            if (openSession.length != 0 && mediaDrm.getSecurityLevel(openSession) == MediaDrm.SECURITY_LEVEL_HW_SECURE_ALL) {
                mediaDrm.setOnKeyStatusChangeListener(new KeyStatusListener(keyStatusHandler, this, mediaDrm), this.handler);
                mediaDrm.setOnEventListener(new DrmEventListener(keyStatusHandler, this, mediaDrm));
            } else {
                throw new PlayerException(refusal, null);
            }
        } catch (Exception e) {
            // close marks the instance released, so a failed attach cannot be retried on it.
            close();
            throw toDrmException(e);
        }
    }

    @Override
    public final void close() {
        if (this.released) {
            return;
        }
        // Setting released first makes repeated calls return at once.
        this.released = true;
        MediaDrm mediaDrm = this.drm;
        byte[] session = this.sessionId;
        // The fields are cleared before teardown, so both listeners' checks reject events arriving
        // meanwhile.
        this.drm = null;
        this.sessionId = null;
        if (mediaDrm != null) {
            try {
                // Each step has its own try, so one failing step does not skip the others.
                try {
                    mediaDrm.setOnKeyStatusChangeListener(null, this.handler);
                } catch (Exception unused) {
                }
                try {
                    mediaDrm.setOnEventListener(null);
                } catch (Exception unused) {
                }
                if (session != null) {
                    try {
                        mediaDrm.closeSession(session);
                    } catch (Exception unused) {
                    }
                }
            } finally {
                if (session != null) {
                    // The id bytes are zeroed and the MediaDrm released in finally, which runs
                    // even if something escapes the steps above.
                    Arrays.fill(session, (byte) 0);
                }
                try {
                    mediaDrm.release();
                } catch (Exception unused) {
                }
            }
        }
    }

    @Override
    public final void provideKeyResponse(byte[] response) {
        MediaDrm mediaDrm = this.drm;
        byte[] session = this.sessionId;
        // The fields are read into locals first, so the check and the call use the same values.
        if (this.released || mediaDrm == null || session == null) {
            throw new PlayerException(ErrorKind.SESSION_STALE, null);
        }
        try {
            byte[] provideKeyResponse = mediaDrm.provideKeyResponse(session, response);
            if (provideKeyResponse != null) {
                // The returned bytes are zeroed and dropped rather than kept.
                Arrays.fill(provideKeyResponse, (byte) 0);
            }
        } catch (Exception e) {
            throw toDrmException(e);
        }
    }

    @Override
    public final byte[] getKeyRequest(String mimeType, byte[] initData) {
        MediaDrm mediaDrm = this.drm;
        byte[] session = this.sessionId;
        if (this.released || mediaDrm == null || session == null) {
            throw new PlayerException(ErrorKind.SESSION_STALE, null);
        }
        byte[] requestData;
        try {
            // A streaming license with no optional parameters.
            requestData = mediaDrm.getKeyRequest(session, initData, mimeType, MediaDrm.KEY_TYPE_STREAMING, new HashMap<>()).getData();
        } catch (Exception e) {
            throw toDrmException(e);
        }
        // The request data must be non-null.
        Intrinsics.checkNotNullExpressionValue(requestData, "checked(...)");
        return requestData;
    }
}
