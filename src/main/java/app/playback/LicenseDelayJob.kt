package app.playback

import app.android.protocol.AndroidSeekCommand

private suspend fun PlayerEngine.licenseDelayJob(command: AndroidSeekCommand) {
    seekToPosition(command.positionMs)
}
