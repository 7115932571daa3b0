package app.playback

import android.view.Surface

private class AttachSurface(
    private val host: TwinHost,
) {
    /**
     * Hands a SurfaceTask to the host's session instead of attaching directly.
     */
    suspend operator fun invoke(surface: Surface, config: SurfaceConfig) {
        host.executeOnSession(SurfaceTask(host, surface, config, 1))
    }
}
