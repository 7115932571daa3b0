package app.playback

import kotlinx.coroutines.android.HandlerDispatcher

/**
 * The license request of one DRM session is a [LicenseSession]; this gives its constructor the
 * argument names fetchLicense calls it with (Java constructors take no named
 * arguments), in LicenseSession's order.
 */
internal fun LicenseRequest(
    drmConfig: SessionInfo,
    initData: ByteArray,
    mimeType: String,
    context: HandlerDispatcher,
    durationMs: Long,
    keySessionFactory: () -> DrmKeySession,
    licenseTransport: LicenseTransport,
    errorCallback: (ErrorKind) -> Unit,
    stateCallback: (LicenseState) -> Unit,
): LicenseSession = LicenseSession(
    drmConfig,
    initData,
    mimeType,
    context,
    durationMs,
    keySessionFactory,
    licenseTransport,
    errorCallback,
    stateCallback,
)

/**
 * Opens the key session and sends the first license request (SessionRequestTask); returns the
 * deferred that completes once keys are usable or fails with the request's error.
 */
internal suspend fun LicenseSession.retrieve(): Any? = SessionRequestTask(this).run()

/** The key session that a license request opens (SessionRequestTask): the session's [LicenseSession.keySession]. */
internal var LicenseSession.resolver: DrmKeySession
    get() = keySession
    set(value) {
        // Stores the session that the request opened. teardown later clears and closes it.
        keySession = value
    }

/** Where a license request gets its key session from: the session's [LicenseSession.keySessionFactory]. */
internal val LicenseSession.services: LicenseServices
    get() = LicenseServices(keySessionFactory)

/**
 * Each read of resolver calls the factory, so each read opens a new key session. Read it once per
 * request.
 */
internal class LicenseServices(private val source: () -> DrmKeySession) {
    /** A key session newly opened for the request. */
    val resolver: DrmKeySession
        get() = source()
}
