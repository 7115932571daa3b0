package app.pigeon;

import android.media.MediaDrm;
import app.playback.ErrorCodes;
import kotlin.jvm.functions.Function0;

/**
 * A Function0 whose int argument selects the body. Only the kind the code constructs
 * is here: kind 6 is MediaDrmSession's drm factory, a new Widevine MediaDrm.
 */
public final class MediaDrmFactory implements Function0 {
    public final int kind;

    public MediaDrmFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 6:
                try {
                    return new MediaDrm(ErrorCodes.widevineUuid);
                } catch (android.media.UnsupportedSchemeException e) {
                    // Rethrown as is (unchecked, not wrapped), so
                    // MediaDrmSession.toDrmException still maps it to UNSUPPORTED.
                    throw MediaDrmFactory.<RuntimeException>rethrow(e);
                }
            default:
                // Only kind 6 is ever constructed, so any other kind fails when invoke is called.
                throw new IllegalStateException("MediaDrmFactory kind " + this.kind);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable t) throws T {
        // The cast to a type parameter is unchecked, so the checked exception leaves without being
        // declared or wrapped.
        throw (T) t;
    }
}
