package app.playback

import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Builds DrmSessionManagerImpl's backend for the playback looper: the looper's dispatcher, the
 * factory of Widevine key sessions (MediaDrmSession, whose key-status callbacks run on that
 * looper) and the playback-thread check. [enableOfflineSession] is the manager's useCbcs: cbcs
 * content needs secure decoding, which MediaDrmSession refuses below API 25.
 */
internal class LooperPipelineFactory(
    private val enableOfflineSession: Boolean,
) : (Looper) -> EngineComponents {
    override fun invoke(looper: Looper): EngineComponents {
        val handler = Handler(looper)
        return EngineComponents(
            handler.asCoroutineDispatcher(),
            { MediaDrmSession(Build.VERSION.SDK_INT, enableOfflineSession, handler) },
            EngineOptions(looper),
        )
    }
}
