package app.playback

import app.android.protocol.TrackCommand

/**
 * Points the engine at the requested track id as its data source.
 */
internal class NameFetcher(private val request: TrackCommand) : suspend (PlayerEngine) -> Unit {

    override suspend fun invoke(p1: PlayerEngine) {
        p1.setDataSource(request.trackId)
    }

}
