package app.playback;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;

/** Hands every media item the builder's own DRM session manager (kind 18 is the only one built). */
public final class SourceDrmProvider implements DrmSessionManagerProvider {
    public final int kind;
    public final MediaSourceBuilder builder;

    public SourceDrmProvider(int kind, MediaSourceBuilder builder) {
        this.kind = kind;
        this.builder = builder;
    }

    @Override
    public final DrmSessionManager get(MediaItem mediaItem) {
        // Every media item gets the same manager, so DRM settings inside an individual MediaItem
        // do not pick a different one.
        return builder.drmSessionManager;
    }
}
