package app.playback

import kotlinx.coroutines.CoroutineScope

/** Releases the engine of [state]'s player and waits for it, capturing any failure. */
private suspend fun CoroutineScope.releaseEngineCatching(
  state: PlayerLease,
): Result<Unit> = runCatching {
  // The receiver scope is not used; callers see a failure only through the returned Result.
  val call = PlayerController::releaseEngineAsync.invoke(
    state.owner,
    state.spec.engine,
  )
  // runCatching also captures CancellationException, so cancellation comes back as a failed Result
  // rather than propagating.
  call.await()
}
