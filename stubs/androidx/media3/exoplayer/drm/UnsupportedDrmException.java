// Stand-in for Media3's androidx.media3.exoplayer.drm.UnsupportedDrmException.
package androidx.media3.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {
    /**
     * Media3 also defines REASON_INSTANTIATION_ERROR; this stub does not.
     */
    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }

    public UnsupportedDrmException(int reason, Exception cause) {
        super(cause);
        this.reason = reason;
    }
}
