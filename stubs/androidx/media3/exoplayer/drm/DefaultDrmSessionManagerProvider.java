// Stand-in for Media3's androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider: items without DRM
// configuration get DRM_UNSUPPORTED (the stand-in has no built-in DRM sessions).
package androidx.media3.exoplayer.drm;

import androidx.media3.common.MediaItem;

public final class DefaultDrmSessionManagerProvider implements DrmSessionManagerProvider {
    @Override
    public DrmSessionManager get(MediaItem mediaItem) {
        // Ignores the item, while Media3 builds a real session manager for an item that has DRM
        // configuration.
        return DrmSessionManager.DRM_UNSUPPORTED;
    }
}
