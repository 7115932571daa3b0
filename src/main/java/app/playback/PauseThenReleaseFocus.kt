package app.playback

/**
 * Pauses the engine, then has [session] release focus.
 */
private suspend fun PlayerEngine.pauseThenReleaseFocus(session: PlayerController) {
  // Pausing first keeps focus held while the engine may still be playing.
  pause()
  // Focus is released only after pause returns normally; if it throws, this line is skipped.
  session.releaseAudioFocus()
}
