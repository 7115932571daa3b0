package app.playback

suspend fun KeyRequestState.prepareLicenseJob() {
    // Failures from prepareAsync or join, cancellation included, are swallowed.
    runCatching { PlaybackSession2.prepareAsync(owner, request.payload).join() }
}
