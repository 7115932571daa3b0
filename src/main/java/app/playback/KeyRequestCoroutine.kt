/*
 * Applies a fetched DRM license to its key session. The transport call runs outside disposeLock,
 * and under the lock the response is applied only while generation, request id and key session
 * still match this request. Failures go to SessionErrorCoroutine, and the request is released on
 * every path.
 */
package app.playback

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.collections.fill

internal class KeyRequestCoroutine(
    private val owner: LicenseSession,
    private val request: DrmKeyRequest,
    private val generation: Long,
    private val requestId: Long,
    private val keySession: DrmKeySession,
    // The completion slot of the launch block's constructor; launch passes null.
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        try {
            try {
                val data = owner.licenseTransport.invoke(request)
                owner.disposeLock.withLock {
                    if (generation != owner.generation ||
                        requestId != owner.requestId ||
                        owner.keySession !== keySession
                    ) {
                        // A stale response is dropped silently, since the newer request owns the
                        // state.
                        return@withLock
                    }
                    if (data.isEmpty()) {
                        throw PlayerException(ErrorKind.LICENSE_RESPONSE_EMPTY, null)
                    }
                    if (data.size > 4194304) {
                        throw PlayerException(ErrorKind.LICENSE_RESPONSE_TOO_LARGE, null)
                    }
                    // The session gets a copy, which is zeroed after the call even when
                    // provideKeyResponse throws.
                    val copy = data.copyOf()
                    try {
                        keySession.provideKeyResponse(copy)
                    } finally {
                        copy.fill(0)
                    }
                    // Checked again so that AWAITING_KEYS is set only for a session still current
                    // after the key response is applied.
                    if (generation != owner.generation ||
                        requestId != owner.requestId ||
                        owner.keySession !== keySession
                    ) {
                        return@withLock
                    }
                    owner.setState(LicenseState.AWAITING_KEYS)
                    if (owner.renewalPending) {
                        owner.renewalPending = false
                        // A renewal requested while this response was outstanding is sent now; its
                        // failure is reported through fail directly rather than through the outer
                        // handler.
                        try {
                            owner.requestLicense(false)
                        } catch (error: Exception) {
                            owner.fail(LicenseSession.errorCodeOf(error))
                        }
                    }
                }
            } catch (error: Exception) {
                // Cancellation also arrives here; NonCancellable lets the error path still take
                // the lock.
                withContext(NonCancellable) {
                    SessionErrorCoroutine(owner, generation, requestId, error).run()
                }
            }
        } finally {
            // The request is released on every path, including cancellation.
            withContext(NonCancellable) {
                SessionReleaseCoroutine(owner, request).run()
            }
        }
    }
}
