/*
 * Implements Media3's DrmSessionManager on a backend built for the playback looper. Sessions whose
 * init data match are shared, and at most four live sessions are kept. setPlayer must run first,
 * because prepare, acquireSession and release check the backend's playback thread. prepare
 * advances a generation when the open count leaves zero, so sessions from an earlier generation
 * are not reused. Each new session fetches its license in a coroutine, and updateState folds
 * session states into stateFlow, which awaitLicense and awaitReady wait on within timeoutMs.
 */
package app.playback

import android.os.Looper
import androidx.media3.common.DrmInitData.SchemeData
import androidx.media3.common.Format
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.ErrorStateDrmSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import app.platform.bridge.SchemeInitData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

internal class DrmSessionManagerImpl(
    private val info: SessionInfo,
    private val useCbcs: Boolean,
    private val timeoutMs: Long,
    private val listener: LicenseTransport,
) : DrmSessionManager {
    /** Creates the session backend for a playback looper. */
    private val factory: (Looper) -> DrmBackend =
        DrmBackendFactory(useCbcs = useCbcs)
    private var playbackLooper: Looper? = null
    private var sessionBackend: DrmBackend? = null
    /**
     * Raised by prepare and lowered by release without going below zero; while it is zero,
     * acquireSession hands out only error sessions.
     */
    private var openCount = 0
    /**
     * Advanced each time openCount goes from zero to one; a session is reused only if it was made
     * in the current generation.
     */
    private var generation = 0L
    private val sessions = mutableListOf<DrmSession>()
    /**
     * Holds whether all opened sessions are ready, and the first error kind; it starts as not
     * ready with no error.
     */
    internal val stateFlow = MutableStateFlow(Pair<Boolean, ErrorKind?>(false, null))

    init {
        // Rejects timeouts outside 1 ms to 60 s, so 0 or 60_001 throw at construction.
        if (timeoutMs !in 1L..60_000L) throw PlayerException(ErrorKind.DRM_CONFIG_INVALID, null)
    }

    override fun setPlayer(playbackLooper: Looper, playerId: PlayerId) {
        // Another looper after the first fails; the same looper with an existing backend returns
        // early, so the backend is built only once.
        this.playbackLooper?.let {
            if (it !== playbackLooper) throw PlayerException(ErrorKind.SESSION_STALE, null)
        }
        if (sessionBackend != null) return
        this.playbackLooper = playbackLooper
        sessionBackend = factory(playbackLooper)
    }

    /**
     * Gives 0 without DRM data, 2 when init data can be picked (missing bytes allowed) and 1 when
     * extraction throws; the extracted buffer is wiped at once.
     */
    override fun getCryptoType(format: Format): Int =
        if (format.drmInitData == null) 0
        else try {
            extractInitData(format, allowMissingData = true).wipeBuffer()
            2
        } catch (e: PlayerException) {
            1
        }

    override fun acquireSession(
        eventDispatcher: DrmSessionEventListener.EventDispatcher?,
        format: Format,
    ): androidx.media3.exoplayer.drm.DrmSession? {
        // Throws DRM_NOT_READY before setPlayer and must run on the backend's playback thread.
        requireBackend().playbackThread.check()
        if (format.drmInitData == null) return null
        // Before prepare or after the last release, the caller gets an error session and the
        // dispatcher is told, rather than an exception.
        if (openCount == 0) {
            val error = ErrorCodes.createSessionException(ErrorKind.SESSION_STALE)
            eventDispatcher?.drmSessionManagerError(error)
            return ErrorStateDrmSession(error)
        }
        val init =
            try {
                extractInitData(format, allowMissingData = false)
            } catch (e: PlayerException) {
                val error = ErrorCodes.createSessionException(e.kind)
                eventDispatcher?.drmSessionManagerError(error)
                return ErrorStateDrmSession(error)
            }
        // Released sessions leave the list, so only live ones count towards the four below.
        sessions.removeAll { it.released }
        // A reused session needs the current generation, a state other than 1 and equal MIME type
        // and init bytes; the freshly copied init data is then wiped.
        sessions.firstOrNull {
            it.generation == generation &&
                !it.released &&
                it.state != 1 &&
                it.drmInit.mimeType == init.mimeType &&
                it.drmInit.initData.contentEquals(init.initData)
        }?.let {
            init.wipeBuffer()
            it.acquire(eventDispatcher)
            return it
        }
        // With four live sessions, a fifth distinct one fails with RESOURCE_EXHAUSTED, while a
        // match found above is still reused.
        if (sessions.size >= 4) {
            init.wipeBuffer()
            val error = ErrorCodes.createSessionException(ErrorKind.RESOURCE_EXHAUSTED)
            eventDispatcher?.drmSessionManagerError(error)
            return ErrorStateDrmSession(error)
        }
        val newSession = DrmSession(this, generation, init)
        sessions += newSession
        updateState()
        newSession.acquire(eventDispatcher)
        // The new session fetches its license at once, on the playback looper.
        CoroutineScope(requireBackend().context).launch {
            newSession.fetchLicense(SessionConfig(info, timeoutMs, listener))
        }
        return newSession
    }

    /**
     * Waits on wait, which by default ends only on ready, for at most timeoutMs; a timeout becomes
     * DRM_LICENSE_TIMEOUT, and an error kind in the final state is thrown.
     */
    suspend fun awaitLicense(wait: suspend () -> Pair<Boolean, ErrorKind?> = { awaitKeysReady() }) {
        val state =
            try {
                withTimeout(timeoutMs) { wait() }
            } catch (e: TimeoutCancellationException) {
                throw PlayerException(ErrorKind.DRM_LICENSE_TIMEOUT, null)
            }
        state.second?.let { throw PlayerException(it, null) }
    }

    /**
     * The load's wait (Media3Engine's drmSessionManager): as awaitLicense, but a session that fails ends
     * it at once with its error kind, where awaitLicense waits for ready until its timeout.
     */
    suspend fun awaitReady() = awaitLicense { stateFlow.first { it.first || it.second != null } }

    /** Picks the scheme data for [ErrorCodes.widevineUuid], checking scheme type, size and MIME type. */
    internal fun extractInitData(format: Format, allowMissingData: Boolean): SchemeInitData {
        val drmInitData = format.drmInitData ?: throw PlayerException(ErrorKind.DRM_CONFIG_INVALID, null)
        // A missing scheme type counts as cenc and must equal the mode set by useCbcs, so cbcs
        // content fails in cenc mode.
        val schemeType = drmInitData.schemeType ?: "cenc"
        if (schemeType != if (useCbcs) "cbcs" else "cenc")
            throw PlayerException(ErrorKind.DRM_SCHEME_MISMATCH, null)
        var chosen: SchemeData? = null
        (0 until drmInitData.schemeDataCount).forEach { i ->
            val schemeData = drmInitData[i]
            val mimeType = schemeData.mimeType
            // Entries for other UUIDs are skipped, and so is null data unless allowMissingData is
            // set.
            if (schemeData.uuid != ErrorCodes.widevineUuid) return@forEach
            val data = schemeData.data
            if (data == null && !allowMissingData) return@forEach
            if (data?.isEmpty() == true) throw PlayerException(ErrorKind.DRM_CONFIG_INVALID, null)
            // Scheme data above 1 MiB is rejected.
            if ((data?.size ?: 0) > 1048576)
                throw PlayerException(ErrorKind.DRM_INIT_DATA_TOO_LARGE, null)
            if (mimeType !in setOf("video/mp4", "audio/mp4"))
                throw PlayerException(ErrorKind.DRM_SCHEME_UNSUPPORTED, null)
            // A later entry with data must match an earlier chosen entry with data in MIME type
            // and bytes; for example, [dataA, dataB] throws, while [no data, dataA] picks dataA.
            chosen?.data?.let {
                if (data != null && (chosen!!.mimeType != mimeType || !it.contentEquals(data)))
                    throw PlayerException(ErrorKind.DRM_SCHEME_UNSUPPORTED, null)
            }
            if (chosen == null || data != null) chosen = schemeData
        }
        return (chosen ?: throw PlayerException(ErrorKind.DRM_SCHEME_UNSUPPORTED, null)).let {
            // Copies the bytes, or uses an empty array when data is absent, so wiping the result
            // leaves the Format's data untouched.
            SchemeInitData(it.mimeType, 8, it.data?.copyOf() ?: ByteArray(0))
        }
    }

    internal fun requireBackend(): DrmBackend =
        sessionBackend ?: throw PlayerException(ErrorKind.DRM_NOT_READY, null)

    /** Ready once every opened session is in state 4; carries the first failure kind found. */
    internal fun updateState() {
        // Ignores sessions in state 0; for example, states [4, 0, 4] are ready, [4, 2] are not,
        // and no opened session means not ready.
        val drms = sessions.filter { it.state != 0 }
        // Only failures caused by PlayerException supply an error kind.
        val error = drms.firstNotNullOfOrNull { (it.error?.cause as? PlayerException)?.kind }
        stateFlow.value =
            Pair(
                drms.isNotEmpty() && drms.all { it.state == 4 },
                error,
            )
    }

    override fun release() {
        requireBackend().playbackThread.check()
        if (openCount > 0) openCount--
    }

    override fun prepare() {
        requireBackend().playbackThread.check()
        // Only the step from zero to one starts a new generation; nested prepares keep the current
        // one.
        if (openCount++ == 0) generation++
    }
}
