// Stand-in for Media3's androidx.media3.exoplayer.FormatHolder.
package androidx.media3.exoplayer;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.drm.DrmSession;

public final class FormatHolder {
    @Nullable public DrmSession drmSession;
    @Nullable public Format format;

    public void clear() {
        drmSession = null;
        format = null;
    }
}
