package app.playback

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.collections.fill

internal class KeyRequestCoroutine(
    private val owner: DrmSession3,
    private val store: DrmKeyRequest,
    private val generationIn: Long,
    private val sequenceIn: Long,
    private val requestIn: CacheStore,
    // The completion slot of the launch block's constructor; launch passes null.
    completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        try {
            try {
                // Runs outside the lock. The generation, request and key-session checks below
                // decide whether the result still applies.
                val data = owner.eventListener.invoke(store)
                owner.disposeLock.withLock {
                    if (generationIn != owner.generation ||
                        sequenceIn != owner.requestId ||
                        owner.keySession !== requestIn
                    ) {
                        return@withLock
                    }
                    if (data.isEmpty()) {
                        throw AudioDecodeException(ErrorKind.LICENSE_RESPONSE_EMPTY, null)
                    }
                    // Responses over 4194304 bytes (4 MiB) are rejected.
                    if (data.size > 4194304) {
                        throw AudioDecodeException(ErrorKind.LICENSE_RESPONSE_TOO_LARGE, null)
                    }
                    val copy = data.copyOf()
                    try {
                        requestIn.write(copy)
                    } finally {
                        copy.fill(0)
                    }
                    // Checked again after the write, so state only advances while this request is
                    // still current.
                    if (generationIn != owner.generation ||
                        sequenceIn != owner.requestId ||
                        owner.keySession !== requestIn
                    ) {
                        return@withLock
                    }
                    owner.setState(LicenseState.AWAITING_KEYS)
                    // A renewal requested while this request ran is issued now. Its failure fails
                    // the session instead of escaping the lock.
                    if (owner.renewalPending) {
                        owner.renewalPending = false
                        try {
                            owner.requestLicense(false)
                        } catch (error: Exception) {
                            owner.fail(DrmSession3.errorCodeOf(error))
                        }
                    }
                }
            } catch (error: Exception) {
                // Runs after the lock is released, since the error handler takes the same lock.
                // NonCancellable still records the error when this coroutine was cancelled.
                withContext(NonCancellable) {
                    SessionErrorCoroutine(owner, generationIn, sequenceIn, error).run()
                }
            }
        } finally {
            // The store is released on every path, including cancellation.
            withContext(NonCancellable) {
                SessionReleaseCoroutine(owner, store).run()
            }
        }
    }
}
