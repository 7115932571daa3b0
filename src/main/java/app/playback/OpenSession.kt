package app.playback

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

class OpenSession(
  private val owner: KeyRequestState,
  private val tasks: List<Deferred<*>>,
  private val sessionHolder: KeyRequestFactory,
) {
  suspend operator fun invoke(): KeyRequestEntry {
    val parts = owner.params
    try {
      val response = parts.pipeline.stop()
      // Each task runs after the pipeline stops; any failure aborts the open.
      tasks.forEach { it.await() }
      val entry = KeyRequestEntry(
        parts.id,
        parts.label,
        parts.config,
        response,
        parts.pipeline.getAudioSink() ?: sessionHolder.sinkProvider.create(),
      )
      owner.entry = entry
      return entry
    } catch (t: Throwable) {
      owner.factory.invalidate()
      owner.failed = true
      owner.factory.ready = false
      owner.factory.errors.report(RtmpErrorCode.RESOURCE_EXHAUSTED, null)
      // The release is launched without waiting, so the original error is rethrown at once.
      sessionHolder.scope.launch {
        ReleaseLease(owner, sessionHolder)()
      }
      throw t
    } finally {
      // This is cleared on both success and failure.
      owner.opening = false
    }
  }
}
