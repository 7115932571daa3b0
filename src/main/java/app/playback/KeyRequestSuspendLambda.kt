package app.playback

/** Forwards [requestId] to the engine's [PlayerEngine.selectTrack]. */
private suspend fun PlayerEngine.keyRequestSuspendLambda(
  requestId: Int,
) {
  selectTrack(requestId)
}
