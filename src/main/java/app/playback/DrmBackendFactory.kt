package app.playback

import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Builds DrmSessionManagerImpl's backend for the playback looper: the looper's dispatcher, the
 * factory of Widevine key sessions (MediaDrmSession, whose key-status callbacks run on that
 * looper) and the playback-thread check. [useCbcs] is the manager's useCbcs: cbcs
 * content needs secure decoding, which MediaDrmSession refuses below API 25.
 */
internal class DrmBackendFactory(
    private val useCbcs: Boolean,
) : (Looper) -> DrmBackend {
    override fun invoke(looper: Looper): DrmBackend {
        // One Handler backs both the dispatcher and the key sessions' callbacks, so both run on
        // the playback looper.
        val handler = Handler(looper)
        // The factory builds a new MediaDrmSession on every call.
        return DrmBackend(
            handler.asCoroutineDispatcher(),
            { MediaDrmSession(Build.VERSION.SDK_INT, useCbcs, handler) },
            PlaybackThreadCheck(looper),
        )
    }
}
