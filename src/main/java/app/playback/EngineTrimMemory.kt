package app.playback

/** Forwards the memory-trim [level] to the engine's [PlayerEngine.onTrimMemory]. */
private suspend fun PlayerEngine.trimMemory(
  level: Int,
) {
  // The level is passed through unchecked.
  onTrimMemory(level)
}
