package app.playback

class AwaitAllTasks(private val engine: RetryingPlaybackSession) {
  /**
   * A dispose failure is kept and rethrown in delegate order, just like a failure from i().
   */
  suspend operator fun invoke() {
    // Every task is started first, then each is awaited; the first failure is rethrown.
    engine.delegates.map { c ->
      runCatching { c.dispose() }
    }.map { result ->
      runCatching { result.getOrThrow().join() }.exceptionOrNull()
    }.firstOrNull { it != null }?.let { throw it }
  }
}
