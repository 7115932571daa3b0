package app.playback

import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * Opens the DRM session handle, builds the license request for it and runs
 * that request on the backend's dispatcher. Any failure but a cancellation is
 * reported as a [YlFailureKind] instead of being thrown.
 */
internal suspend fun DrmSession.fetchLicense(
  config: SessionConfig,
) {
  // The backend is read once, so the factory and the dispatcher used below come from the same
  // components.
  val components = backend
  // A released session opens no new handle and returns without setting an error.
  if (released) return
  try {
    // A failed cast here is caught below and reported as KEY_REQUEST_FAILED.
    val mediaDrm = components.mediaDrmFactory.invoke() as MediaDrmSession
    // Stored before the request is built, so a later failure still leaves the handle on the
    // session.
    this.mediaDrm = mediaDrm
    val sessionEventSink = KeySessionSource(
      mediaDrm = mediaDrm,
      parent = this,
    )
    // drmInit holds the MIME type first and the init data second. A wrong type fails the cast and
    // is reported as KEY_REQUEST_FAILED.
    val licenseSession = LicenseRequest(
      drmConfig = config.deviceIdentity,
      initData = drmInit.second as ByteArray,
      mimeType = drmInit.first as String,
      context = components.context,
      durationMs = config.unwrapNestedKeys,
      keySessionFactory = sessionEventSink,
      licenseTransport = config.decryptConfig,
      errorCallback = ::fail,
      stateCallback = ::phaseChanged,
    )
    // Kept on the session before the retrieve starts, so the request is reachable while in flight
    // and after it fails.
    this.licenseSession = licenseSession
    // Run the retrieve on the backend's dispatcher; its errors are
    // handled by the catch below.
    withContext(components.context) { licenseSession.retrieve() }
  } catch (error: Exception) {
    // A cancelled fetch ends as a cancellation, not as a session error.
    if (error is CancellationException) throw error
    // A typed lease error keeps its own kind; anything else falls back to
    // the default failure kind.
    val kind = (error as? PlayerException)?.kind
      ?: ErrorKind.KEY_REQUEST_FAILED
    // The error is recorded on the session; the caller sees a normal return.
    setError(kind = kind)
  }
}
