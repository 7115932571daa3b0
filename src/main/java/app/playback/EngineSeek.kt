/*
 * Forwards the seek command's millisecond position to the engine's seekToPosition.
 */
package app.playback

import app.android.protocol.AndroidSeekCommand

private suspend fun PlayerEngine.seekTo(command: AndroidSeekCommand) {
    seekToPosition(command.positionMs)
}
