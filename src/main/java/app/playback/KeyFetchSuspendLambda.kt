package app.playback

import kotlinx.coroutines.CoroutineScope

/** Launches the key fetch for [state] and waits for it, capturing any failure. */
private suspend fun CoroutineScope.keyFetchSuspendLambda(
  state: KeyRequestState,
): Result<Unit> = runCatching {
  val call = PlayerController::releaseEngineAsync.invoke(
    state.owner,
    state.spec.engine,
  )
  // runCatching also captures CancellationException, so cancellation comes back as a failed Result
  // rather than propagating.
  call.await()
}
