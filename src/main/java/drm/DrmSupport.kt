package drm

import android.media.MediaDrm
import android.os.Build
import java.util.UUID

/** Widevine's scheme UUID. */
private val WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")

/**
 * The device's DRM support: (Android API level the DRM stack runs at, whether Widevine is
 * available). A failing query counts as not available.
 */
fun queryDrmSupport(): Pair<Int, Boolean> {
    // runCatching turns any exception from the query into false, not only an unsupported scheme.
    val supported = runCatching { MediaDrm.isCryptoSchemeSupported(WIDEVINE_UUID) }.getOrDefault(false)
    return Pair(Build.VERSION.SDK_INT, supported)
}
