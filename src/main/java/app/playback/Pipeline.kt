/**
 * Plain stand-in for the Pipeline/driver model that PipelineStart.kt's two functions are written against: it
 * exists nowhere else in the tree and nothing creates a Pipeline, so neither function is reached.
 * Only the members those functions use; what they do is left to an implementation.
 */
package app.playback

import app.android.protocol.AndroidPlayerOptionsMessage
import kotlinx.coroutines.CancellationException

internal abstract class Pipeline(val player: Player, val engine: Engine) {
    val start = TimestampHolder()
    val end = TimestampHolder()
    var loading = false
    var pendingRequest: Any? = null
    var pendingSource: PendingSource? = null
    abstract suspend fun prepare()
    abstract fun isCurrent(): Boolean
    abstract fun media(descriptor: Any?): Any?
    abstract suspend fun settle(window: PlaybackWindow)

    class Player(val id: SessionIdentity, val driver: Driver)
    class Engine(val tracker: Tracker)
    interface Tracker { fun submit(request: Any) }
    interface Driver {
        suspend fun reload(options: AndroidPlayerOptionsMessage)
        suspend fun load(media: Any?, options: AndroidPlayerOptionsMessage)
        suspend fun setVolume(volume: Double)
    }

    companion object {
        fun mediaFor(pipeline: Pipeline, descriptor: Any?): Any? = pipeline.media(descriptor)
        suspend fun settle(pipeline: Pipeline, window: PlaybackWindow) = pipeline.settle(window)
    }
}

internal class PendingSource(val descriptor: Any?)
internal class PlaybackWindow(val start: Long, val end: Long)
