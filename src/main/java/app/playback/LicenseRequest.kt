package app.playback

import kotlinx.coroutines.android.HandlerDispatcher

/**
 * The license request of one DRM session is a [DrmSession3]; this gives its constructor the
 * argument names LicenseFetchSuspendLambda calls it with (Java constructors take no named
 * arguments), in DrmSession3's order.
 */
internal fun LicenseRequest(
    deviceIdentity: SessionInfo,
    emitAllocation: ByteArray,
    serverToCall: String,
    commandJoinDeadline: HandlerDispatcher,
    unwrapNestedKeys: Long,
    sessionEventSink: () -> CacheStore,
    decryptConfig: EventDispatcher,
    onSessionError: (ErrorKind) -> Unit,
    notifyListeners: (LicenseState) -> Unit,
): DrmSession3 = DrmSession3(
    deviceIdentity,
    emitAllocation,
    serverToCall,
    commandJoinDeadline,
    unwrapNestedKeys,
    sessionEventSink,
    decryptConfig,
    onSessionError,
    notifyListeners,
)

/**
 * Opens the key session and sends the first license request (SessionRequestTask); returns the
 * deferred that completes once keys are usable or fails with the request's error.
 */
internal suspend fun DrmSession3.retrieve(): Any? = SessionRequestTask(this).run()

/** The key session that a license request opens (SessionRequestTask): the session's [DrmSession3.keySession]. */
internal var DrmSession3.resolver: CacheStore
    get() = keySession
    set(value) {
        keySession = value
    }

/** Where a license request gets its key session from: the session's [DrmSession3.scheduler]. */
internal val DrmSession3.services: LicenseServices
    get() = LicenseServices(scheduler)

internal class LicenseServices(private val source: () -> CacheStore) {
    /** A key session newly opened for the request. */
    val resolver: CacheStore
        get() = source()
}
