package app.playback

/**
 * Waits for the engine's loop to finish, then has [session] release focus.
 */
private suspend fun PlayerEngine.runLoopThenReleaseFocus(session: PlayerController) {
  runLoop()
  // Focus is released only after runLoop returns normally; if it throws, this line is skipped.
  session.releaseAudioFocus()
}
