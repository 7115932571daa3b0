/*
 * Waits for a deferred value and returns it only while the pool is enabled and the lease it was
 * started under is still valid; otherwise it fails.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class CapacityAwaiter<T>(
    private val source: Deferred<T>,
    private val pool: CallManager,
    private val policy: YlLeaseAttempt,
    private val ticket: TimestampHolder,
) : suspend (CoroutineScope) -> T {

    override suspend fun invoke(scope: CoroutineScope): T {
        val result = source.await()
        // The result only counts while the lease is still current and not expired.
        if (pool.enabled) {
            // The deadline is exclusive: with generation 4, ticket 4 and deadline 1000, clock 999
            // returns the result but clock 1000 throws.
            if (policy.generation == ticket.value && pool.clock() < policy.deadlineMs) {
                return result
            }
        }
        throw PlayerException(ErrorKind.RESOURCE_EXHAUSTED, null)
    }

}
