package app.playback

import androidx.media3.decoder.CryptoConfig
import androidx.media3.exoplayer.drm.DrmSession.DrmSessionException
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import app.platform.bridge.SchemeInitData
import java.util.UUID

/**
 * The app's Media3 DRM session: one Widevine key session of [manager] for one init data. Its
 * license is fetched by fetchLicense (a MediaDrmSession handle in [mediaDrm], the
 * license request in [licenseSession]), whose state and error callbacks land in [phaseChanged] and
 * [fail]. States follow Media3: 0 released, 1 error, 2 opening, 3 opened, 4 opened with keys.
 */
internal class DrmSession(
    private val manager: DrmSessionManagerImpl,
    /** The manager's prepare generation the session was opened in (matched for reuse). */
    @JvmField val generation: Long,
    /** The init data the session was opened for: MIME type and a private copy of the bytes. */
    @JvmField val drmInit: SchemeInitData,
) : androidx.media3.exoplayer.drm.DrmSession {
    /** The manager's backend for the playback looper. */
    val backend: DrmBackend = manager.requireBackend()
    var released = false
    var mediaDrm: MediaDrmSession? = null
    var licenseSession: LicenseSession? = null
    /**
     * Starts opening (2): a new session has no license yet.
     */
    private var sessionState = 2
    private var sessionError: DrmSessionException? = null
    private var references = 0
    private val dispatchers = mutableListOf<DrmSessionEventListener.EventDispatcher>()

    override fun getState(): Int = sessionState

    override fun getError(): DrmSessionException? = sessionError

    override fun getSchemeUuid(): UUID = ErrorCodes.widevineUuid

    // No Media3 CryptoConfig is built here; the decoders see only the session state.
    override fun getCryptoConfig(): CryptoConfig? = null

    override fun queryKeyStatus(): Map<String, String>? = null

    override fun getOfflineLicenseKeySetId(): ByteArray? = null

    // MediaDrmSession opens only sessions of security level 5, whose content needs a secure decoder.
    override fun requiresSecureDecoder(mimeType: String): Boolean = true

    override fun acquire(eventDispatcher: DrmSessionEventListener.EventDispatcher?) {
        // Counts every acquire, even without a dispatcher, so each needs a matching release.
        references++
        if (eventDispatcher != null) {
            dispatchers += eventDispatcher
            eventDispatcher.drmSessionAcquired(sessionState)
        }
    }

    override fun release(eventDispatcher: DrmSessionEventListener.EventDispatcher?) {
        // A release without a matching acquire is ignored, so the count never goes below zero.
        if (references == 0) return
        if (eventDispatcher != null) {
            dispatchers -= eventDispatcher
            eventDispatcher.drmSessionReleased()
        }
        // Only the last release tears down; earlier ones just drop their listener.
        if (--references > 0) return
        // The last reference closes the license request and the key session and wipes the init
        // data.
        released = true
        // Once released, phaseChanged and setError return early, so the state stays 0.
        sessionState = 0
        licenseSession?.dispose()
        licenseSession = null
        mediaDrm?.close()
        mediaDrm = null
        // Wiped only after the key session is closed.
        this.drmInit.wipeBuffer()
        // The manager is told last, after the session is fully torn down.
        manager.updateState()
    }

    /** The license request's state callback: Media3's state follows the license state. */
    fun phaseChanged(state: LicenseState) {
        if (released) return
        // Other phases leave the state as it is and skip the manager update.
        when (state) {
            // Any license phase short of USABLE reports opened without keys (3).
            LicenseState.REQUESTING, LicenseState.AWAITING_KEYS, LicenseState.SUSPENDED -> sessionState = 3
            LicenseState.USABLE -> {
                sessionState = 4
                // Listeners hear keys loaded on every move to USABLE.
                dispatchers.forEach { it.drmKeysLoaded() }
            }
            else -> return
        }
        manager.updateState()
    }

    /** The license request's error callback. */
    fun fail(kind: ErrorKind) {
        // Same effect as setError.
        setError(kind = kind)
    }

    /** Puts the session in the error state with [kind] and tells the listeners and the manager. */
    fun setError(kind: ErrorKind) {
        // After release errors are dropped, so a closed session never reports state 1.
        if (released) return
        val error = ErrorCodes.createSessionException(kind)
        sessionError = error
        sessionState = 1
        // Listeners hear the error before the manager recomputes its state.
        dispatchers.forEach { it.drmSessionManagerError(error) }
        manager.updateState()
    }
}
