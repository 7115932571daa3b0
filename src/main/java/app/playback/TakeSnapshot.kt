/*
 * Stops the lease's engine, awaits the given tasks and stores the resulting snapshot on the lease.
 * On any throwable, including cancellation, the lease is marked failed, its owner unprepared and
 * an error reported, and the release is launched before the throwable is rethrown.
 */
package app.playback

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

class TakeSnapshot(
  private val owner: PlayerLease,
  private val tasks: List<Deferred<*>>,
  private val player: PlayerController,
) {
  suspend operator fun invoke(): SessionSnapshot {
    val prepared = owner.spec
    try {
      val response = prepared.engine.stop()
      tasks.forEach { it.await() }
      // The output is the engine's audio sink, or the controller surface output when the sink is
      // null.
      val entry = SessionSnapshot(
        prepared.identity,
        prepared.source,
        prepared.options,
        response,
        prepared.engine.getAudioSink() ?: player.surface.output,
      )
      owner.entry = entry
      return entry
    } catch (t: Throwable) {
      owner.owner.cancelPendingCommands()
      owner.failed = true
      owner.owner.prepared = false
      owner.owner.tracker.reportError(ErrorKind.RESOURCE_EXHAUSTED, null)
      // The release is launched, not awaited, so the error is rethrown at once.
      player.controlScope.launch {
        ReleaseLease(owner, player)()
      }
      throw t
    } finally {
      // The opening flag is cleared on success and failure alike.
      owner.opening = false
    }
  }
}
