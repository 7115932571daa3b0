package app.playback

import app.android.errors.ThrowableDescriber
import app.android.protocol.AndroidDrmExchangeId
import app.android.protocol.AndroidDrmHostApiProvider
import app.android.protocol.AndroidDrmLicenseReply
import app.android.protocol.AndroidDrmLicenseRequest
import app.android.protocol.BridgeException
import app.android.protocol.ErrorScope
import app.android.protocol.FailureMessage
import app.android.protocol.AndroidProtectedViewAck
import app.android.protocol.AndroidProtectedViewCommand
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.cancellation.CancellationException

class PlayerDrmHostApi(
  val sessionId: Long,
  val views: SessionRegistry,
  // The Dart-bound AndroidDrmFlutterApi calls exchangeLicense, cancelLicense and onProtectedFrame
  // (PigeonApiDispatcher kinds 1, 2 and 3).
  val exchangeLicense: suspend (AndroidDrmLicenseRequest) -> AndroidDrmLicenseReply,
  val cancelLicense: suspend (AndroidDrmExchangeId) -> Unit,
  val sendProtectedFrame: suspend (AndroidProtectedViewAck) -> Unit,
  val dispatcher: CoroutineDispatcher,
) : AndroidDrmHostApiProvider {
  /**
   * With SupervisorJob, one failing launched child does not cancel the session's other children.
   */
  @JvmField
  val scope = CoroutineScope(SupervisorJob() + dispatcher)
  /**
   * Keyed by exchange id; AcquireLicense limits this map to 4 entries.
   */
  val activeLicenses = mutableMapOf<String, Job>()
  /**
   * Once set, validateRequest rejects every view command as SESSION_STALE and cancelProtectedLoad
   * rejects with SESSION_RELEASED.
   */
  var released = false
  // PlayerManager points this at PlayerController.cancelProtectedLoad.
  @JvmField
  var onCancelLoad: (String) -> Unit = {}

  init {
    // The session registers itself in the store under its id as soon as it is constructed.
    views.sessionCallbacks[sessionId] = CallbackAdapter(1, this)
  }

  override suspend fun attachProtectedView(command: AndroidProtectedViewCommand): AndroidProtectedViewAck =
    wrapPigeon {
      // The command is validated before the store is asked to claim the view.
      validateRequest(command)
      views.claim(command)
    }

  override fun cancelProtectedLoad(s: String) = wrapPigeon {
    // The released check runs before the argument check, so a released session reports
    // SESSION_RELEASED even for an empty id.
    if (released) throw PlayerException(ErrorKind.SESSION_RELEASED, null)
    if (s.isEmpty()) throw PlayerException(ErrorKind.INVALID_ARGUMENT, null)
    onCancelLoad(s)
  }

  // The Pigeon handler maps this call's failures itself (DetachProtectedViewCoroutine).
  override suspend fun detachProtectedView(command: AndroidProtectedViewCommand): AndroidProtectedViewAck {
    // The command is validated first, so a rejected request is never released.
    validateRequest(command)
    return views.release(command)
  }

  /**
   * Failures leave through the Pigeon boundary as a BridgeException whose details are the mapped
   * FailureMessage, as the detach handler does; cancellation passes through.
   */
  private inline fun <T> wrapPigeon(block: () -> T): T =
    try {
      block()
    } catch (e: CancellationException) {
      // Cancellation is rethrown unchanged so a cancelled caller is not reported to Dart as a
      // command failure.
      throw e
    } catch (e: BridgeException) {
      // A BridgeException is rethrown as it is, so it is not wrapped a second time.
      throw e
    } catch (e: Throwable) {
      // Every other throwable is mapped through ErrorMapper and sent with ErrorScope.COMMAND plus
      // a text description of the throwable.
      val failure = ErrorMapper.describe(e)
      val error = FailureMessage(
        failure.kind.category,
        failure.code,
        failure.message,
        failure.retryable,
        ErrorScope.COMMAND,
        ThrowableDescriber(21).describe(e, null),
      )
      throw BridgeException(error.code, error.message, error)
    }

  /**
   * Runs after each license exchange in the session scope: Dart is told the exchange is over
   * (cancelLicense, through CancelLicenseCall), bounded to 5 s; a timeout or failure is dropped.
   */
  suspend fun endExchange(exchange: AndroidDrmExchangeId) {
    // The 5 s bound keeps a stalled Dart side from holding a session-scope child indefinitely; the
    // outcome, including a timeout, is discarded.
    runCatching { withTimeout(5_000L) { CancelLicenseCall(this@PlayerDrmHostApi, exchange)() } }
  }

  /** A key request of this player's protected load [loadRequestId], exchanged with Dart (AcquireLicense). */
  suspend fun acquireLicense(keyRequest: DrmKeyRequest, loadRequestId: String): ByteArray =
    AcquireLicense(this, keyRequest, loadRequestId)()

  /**
   * Returns normally only for a live session, a matching player id and a view id of zero or more.
   */
  fun validateRequest(command: AndroidProtectedViewCommand) {
    // A released session, a view from another session, or a negative view id all count as stale.
    if (released || command.surface.playerId != sessionId || command.viewId < 0) {
      throw PlayerException(ErrorKind.SESSION_STALE, null)
    }
  }

  companion object {
    /**
     * Reply error codes are mapped by matching wireCode against these entries.
     */
    val TERMINAL_ERRORS: Set<ErrorKind> = setOf(
      ErrorKind.DRM_LICENSE_DENIED,
      ErrorKind.DRM_LICENSE_REDIRECT_REJECTED,
      ErrorKind.DRM_LICENSE_TIMEOUT,
      ErrorKind.DRM_LICENSE_FAILED,
      ErrorKind.DRM_LICENSE_EMPTY,
      ErrorKind.INVALID_PAYLOAD_SIZE,
      ErrorKind.LOAD_CANCELLED,
      ErrorKind.RESOURCE_EXHAUSTED,
    )
  }
}
