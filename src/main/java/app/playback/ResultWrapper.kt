/*
 * Awaits the deferred and captures its value or its thrown exception in a Result instead of
 * rethrowing it.
 */
package app.playback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class ResultWrapper<T>(private val source: Deferred<T>) : suspend (CoroutineScope) -> Result<T> {

    override suspend fun invoke(scope: CoroutineScope): Result<T> = runCatching { source.await() }

}
