package app.playback;

import androidx.media3.exoplayer.drm.DrmSession.DrmSessionException;
import java.util.UUID;

/**
 * DRM scheme id and the mapping of playback errors to DRM error codes.
 */
public abstract class ErrorCodes {
    public static final UUID widevineUuid;

    static {
        widevineUuid = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    }

    public static final DrmSessionException createSessionException(ErrorKind errorCode) {
        PlayerException cause = new PlayerException(errorCode, null);
        // The code depends on ErrorKind declaration order. Ordinals 2, 4 and 5 give 6004, 3
        // gives 6008, 9 gives 6005 and 10 gives 6002. Every other ordinal gives 6006.
        int ordinal = errorCode.ordinal();
        int code;
        if (ordinal != 2) {
            if (ordinal == 3) {
                code = 6008;
            } else if (ordinal != 4 && ordinal != 5) {
                code = ordinal != 9 ? ordinal != 10 ? 6006 : 6002 : 6005;
            } else {
                code = 6004;
            }
        } else {
            code = 6004;
        }
        return new DrmSessionException(cause, code);
    }
}
