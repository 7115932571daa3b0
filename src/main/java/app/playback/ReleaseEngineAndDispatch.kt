package app.playback

import app.android.errors.ThrowableDescriber

/**
 * Releases the engine of [owner]'s player (logging a failure), then, if enabled,
 * dispatches every entry of [keyMap] whose key is not in [skippedKeys].
 */
internal suspend fun CallManager.releaseEngineAndDispatch(
  owner: PlayerLease,
  keyMap: LinkedHashMap<PlayerLease, SessionSnapshot>,
  skippedKeys: Set<PlayerLease>,
  timestamp: TimestampHolder,
) {
  // A release failure, cancellation included, is only reported and never stops the dispatch below.
  runCatching {
    val call = PlayerController::releaseEngineAsync.invoke(
      owner.owner,
      owner.spec.engine,
    )
    // await rethrows a failed release into runCatching, where it is only described.
    call.await()
  }.onFailure { failure ->
    ThrowableDescriber(kind = 21).describe(
      error = failure,
      context = null,
    )
  }

  // Only enabled gates dispatch; the release outcome does not.
  if (!enabled) return
  // Copies the entries first, so changes to keyMap during dispatch do not affect this loop.
  val entries = keyMap.entries.map { entry -> entry.key to entry.value }
  // A failed dispatch does not stop the remaining ones; the last failure is
  // rethrown once all entries have been tried.
  var pendingFailure: Throwable? = null
  for ((candidate, entry) in entries) {
    // A skipped key is not dispatched and never counts as a failure.
    if (candidate in skippedKeys) continue
    try {
      // Entries are dispatched in keyMap's insertion order, each gated by the same timestamp.
      startWithRecovery(
        participant = candidate,
        lock = entry,
        blockIf = timestamp,
      )
    } catch (dispatchFailure: Throwable) {
      pendingFailure = dispatchFailure
    }
  }
  // Earlier failures are dropped; only the last one is thrown.
  pendingFailure?.let { throw it }
}
