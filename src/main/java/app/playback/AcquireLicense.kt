/*
 * Runs one DRM license exchange for a key request and returns a copy of the license bytes. It
 * first checks the owner session, the request fields and the payload size. It then registers the
 * current job under the exchange id in the owner's shared map of active licenses and sends the
 * request through the owner's exchangeLicense. In the finally block, the request copy is wiped,
 * the map entry is removed and endExchange is launched, whatever the outcome.
 */
package app.playback

import app.android.protocol.AndroidDrmExchangeId
import app.android.protocol.AndroidDrmLicenseRequest
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import util.SharedHelpers

class AcquireLicense(
  private val owner: PlayerDrmHostApi,
  private val keyRequest: DrmKeyRequest,
  private val serverUrl: String,
) {
  suspend operator fun invoke(): ByteArray {
    val active = owner.activeLicenses
    if (owner.released) throw PlayerException(ErrorKind.LOAD_CANCELLED, null)
    // The key request must belong to this session and carry positive created and expiry times.
    if (
      keyRequest.session.playerId != owner.sessionId ||
      keyRequest.createdMs < 1 ||
      keyRequest.expiresMs < 1
    ) {
      throw PlayerException(ErrorKind.PROTOCOL_VIOLATION, null)
    }
    if (serverUrl.isEmpty()) throw PlayerException(ErrorKind.INVALID_ARGUMENT, null)
    val exchange = AndroidDrmExchangeId(
      SharedHelpers.toPlayerRecord(keyRequest.session),
      serverUrl,
      keyRequest.createdMs,
      keyRequest.expiresMs,
      keyRequest.requestId,
    )
    // No more than four exchanges can run at once, so with four entries a fifth call fails before
    // it registers.
    if (active.size >= 4) throw PlayerException(ErrorKind.RESOURCE_EXHAUSTED, null)
    if (exchange.exchangeId in active) throw PlayerException(ErrorKind.PROTOCOL_VIOLATION, null)
    val requestData = keyRequest.data
    // Because infix shl binds tighter than >, the limit is 1 shl 20 = 1,048,576 bytes, and a
    // payload of exactly that size passes.
    if (requestData.isEmpty() || requestData.size > 1 shl 20) {
      throw PlayerException(ErrorKind.INVALID_PAYLOAD_SIZE, null)
    }
    // Only this copy is wiped in the finally block, so the caller's array is left untouched.
    val request = requestData.copyOf()
    val job = coroutineContext.job
    active[exchange.exchangeId] = job
    try {
      val reply = owner.exchangeLicense.invoke(AndroidDrmLicenseRequest(exchange, request))
      // If the job was cancelled while waiting, the reply is dropped unread.
      coroutineContext.ensureActive()
      if (owner.released) throw PlayerException(ErrorKind.LOAD_CANCELLED, null)
      if (reply.licenseId != exchange) throw PlayerException(ErrorKind.PROTOCOL_VIOLATION, null)
      val data = reply.response
      try {
        val terminal = reply.failureCode
        if (terminal != null) {
          if (data != null) throw PlayerException(ErrorKind.PROTOCOL_VIOLATION, null)
          // The wire code is matched against TERMINAL_ERRORS, and an unknown code becomes
          // DRM_LICENSE_FAILED.
          throw PlayerException(
            PlayerDrmHostApi.TERMINAL_ERRORS.firstOrNull { it.wireCode == terminal } ?: ErrorKind.DRM_LICENSE_FAILED,
            null,
          )
        }
        if (data == null || data.isEmpty()) throw PlayerException(ErrorKind.DRM_LICENSE_EMPTY, null)
        // The limit is 4 shl 20 = 4,194,304 bytes.
        if (data.size > 4 shl 20) throw PlayerException(ErrorKind.INVALID_PAYLOAD_SIZE, null)
        return data.copyOf()
      } finally {
        // The received license bytes are wiped once copied or rejected.
        data?.fill(0)
      }
    } catch (e: CancellationException) {
      throw e
    } catch (e: PlayerException) {
      throw e
    } catch (e: Exception) {
      // Any other failure is reported as a generic license failure.
      throw PlayerException(ErrorKind.DRM_LICENSE_FAILED, null)
    } finally {
      request.fill(0)
      active.remove(exchange.exchangeId)
      // It is launched, not awaited, so the result or error returns at once.
      owner.scope.launch { owner.endExchange(exchange) }
    }
  }
}
