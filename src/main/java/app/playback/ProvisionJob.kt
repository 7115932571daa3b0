package app.playback

private suspend fun PlayerEngine.provisionJob() {
    play()
}
