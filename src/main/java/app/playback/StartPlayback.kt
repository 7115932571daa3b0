/*
 * Starts a player engine's playback by seeking it to the live edge.
 */
package app.playback

private suspend fun PlayerEngine.startPlayback() {
    seekToLiveEdge()
}
