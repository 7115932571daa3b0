package app.playback

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

class OpenSession(
  private val owner: PlayerLease,
  private val tasks: List<Deferred<*>>,
  private val sessionHolder: PlayerController,
) {
  suspend operator fun invoke(): SessionSnapshot {
    val parts = owner.spec
    try {
      val response = parts.engine.stop()
      // Each task runs after the pipeline stops; any failure aborts the open.
      tasks.forEach { it.await() }
      val entry = SessionSnapshot(
        parts.identity,
        parts.source,
        parts.options,
        response,
        parts.engine.getAudioSink() ?: sessionHolder.surface.output,
      )
      owner.entry = entry
      return entry
    } catch (t: Throwable) {
      owner.owner.cancelPendingCommands()
      owner.failed = true
      owner.owner.prepared = false
      owner.owner.tracker.reportError(ErrorKind.RESOURCE_EXHAUSTED, null)
      // The release is launched without waiting, so the original error is rethrown at once.
      sessionHolder.controlScope.launch {
        ReleaseLease(owner, sessionHolder)()
      }
      throw t
    } finally {
      // This is cleared on both success and failure.
      owner.opening = false
    }
  }
}
