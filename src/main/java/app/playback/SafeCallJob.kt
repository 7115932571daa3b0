/*
 * Runs body and returns any thrown failure, cancellation included, as a Result.
 */
package app.playback

internal suspend fun safeCallJob(body: suspend () -> Unit): Result<Unit> = runCatching { body() }
