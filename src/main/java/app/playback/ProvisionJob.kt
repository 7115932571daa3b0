package app.playback

private suspend fun LicenseSession.provisionJob() {
    play()
}
