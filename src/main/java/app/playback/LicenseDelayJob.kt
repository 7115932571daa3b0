package app.playback

import app.android.protocol.AndroidSeekCommand

private suspend fun LicenseSession.licenseDelayJob(command: AndroidSeekCommand) {
    seekToPosition(command.positionMs)
}
