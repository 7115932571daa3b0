package app.playback

/** Forwards the memory-trim [level] to the engine's [PlayerEngine.selectTrack]. */
private suspend fun PlayerEngine.trimMemory(
  level: Int,
) {
  selectTrack(level)
}
