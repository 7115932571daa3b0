package app.playback

import app.android.protocol.AndroidDrmHostApiProvider
import app.android.protocol.AndroidProtectedViewAck
import app.android.protocol.AndroidProtectedViewCommand
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class DrmSession2(
  val sessionId: Long,
  val views: SessionStore,
  val licenseLoader: PigeonApiDispatcher,
  val provisionLoader: PigeonApiDispatcher,
  val keyLoader: PigeonApiDispatcher,
  val dispatcher: CoroutineDispatcher,
) : AndroidDrmHostApiProvider {
  /**
   * With SupervisorJob, one failing launched child does not cancel the session's other children.
   */
  val scope = CoroutineScope(SupervisorJob() + dispatcher)
  /**
   * Keyed by exchange id; AcquireLicense limits this map to 4 entries.
   */
  val activeLicenses = mutableMapOf<String, Job>()
  var released = false
  var requestQueue: (String) -> Unit = {}

  init {
    // The session registers itself in the store under its id as soon as it is constructed.
    views.sessionCallbacks[sessionId] = CallbackAdapter(1, this)
  }

  suspend fun acquire(command: AndroidProtectedViewCommand): AndroidProtectedViewAck =
    wrapPigeon {
      // The command is validated before the store is asked to claim the view.
      validateRequest(command)
      views.claim(command)
    }

  fun queueKeyRequest(s: String) = wrapPigeon {
    if (released) throw AudioDecodeException(RtmpErrorCode.SESSION_RELEASED, null)
    if (s.isEmpty()) throw AudioDecodeException(RtmpErrorCode.INVALID_ARGUMENT, null)
    requestQueue(s)
  }

  fun validateRequest(command: AndroidProtectedViewCommand) {
    // A released session, a view from another session, or a negative sequence all count as stale.
    if (released || command.view.sessionId != sessionId || command.sequence < 0) {
      throw AudioDecodeException(RtmpErrorCode.SESSION_STALE, null)
    }
  }

  companion object {
    /**
     * Reply error codes are mapped by matching wireCode against these entries.
     */
    val TERMINAL_ERRORS: Set<RtmpErrorCode> = setOf(
      RtmpErrorCode.DRM_LICENSE_DENIED,
      RtmpErrorCode.DRM_LICENSE_REDIRECT_REJECTED,
      RtmpErrorCode.DRM_LICENSE_TIMEOUT,
      RtmpErrorCode.DRM_LICENSE_FAILED,
      RtmpErrorCode.DRM_LICENSE_EMPTY,
      RtmpErrorCode.INVALID_PAYLOAD_SIZE,
      RtmpErrorCode.LOAD_CANCELLED,
      RtmpErrorCode.RESOURCE_EXHAUSTED,
    )
  }
}
