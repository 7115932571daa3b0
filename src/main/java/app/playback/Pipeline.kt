/**
 * Plain stand-in for the Pipeline/driver model that PipelineStart.kt's two functions and
 * LiveModeSeekStep.kt's seekPlayer are written against: it exists nowhere else in the tree
 * and nothing creates a Pipeline, so none of them is reached.
 * Only the members those functions use; what they do is left to an implementation.
 */
package app.playback

import app.android.protocol.AndroidPlayerOptionsMessage
import app.android.protocol.LivePlaybackMode
import kotlinx.coroutines.CancellationException

/**
 * Player and engine are fixed at construction; start and end are read into a PlaybackWindow before
 * each load.
 */
internal abstract class Pipeline(val player: PlayerHandle, val engine: Engine) {
    val start = TimestampHolder()
    val end = TimestampHolder()
    var loading = false
    /**
     * Cleared when a load begins; in loadPendingSource a request parked here is submitted once
     * loading ends.
     */
    var pendingRequest: Any? = null
    /**
     * Non-null means the next start loads this source instead of reloading the current one.
     */
    var pendingSource: PendingSource? = null
    abstract suspend fun prepare()
    abstract fun isCurrent(): Boolean
    abstract fun media(descriptor: Any?): Any?
    abstract suspend fun settle(window: PlaybackWindow)

    class Engine(val tracker: Tracker)
    interface Tracker { fun submit(request: Any) }
    interface Driver {
        suspend fun reload(options: AndroidPlayerOptionsMessage)
        suspend fun load(media: Any?, options: AndroidPlayerOptionsMessage)
        suspend fun setVolume(volume: Double)
        suspend fun seek(mode: LivePlaybackMode, position: Long): Any?
    }

    /**
     * Static-form entry points for the start functions; each only forwards to the instance member.
     */
    companion object {
        fun mediaFor(pipeline: Pipeline, descriptor: Any?): Any? = pipeline.media(descriptor)
        suspend fun settle(pipeline: Pipeline, window: PlaybackWindow) = pipeline.settle(window)
    }
}

internal class PlayerHandle(val id: SessionIdentity, val driver: Pipeline.Driver)

/** The engine state that the start reads: its options, volume, recorded error and whether it was stopped meanwhile. */
internal abstract class PlaybackEngine(val options: AndroidPlayerOptionsMessage) {
    var lastError: Throwable? = null
    /**
     * Names the player lastError belongs to, so another player's error does not fail this start.
     */
    var failedPlayerId: SessionIdentity? = null
    var stopped = false
    var superseded = false
    var closing = false
    var pendingStart = false
    abstract fun effectiveVolume(): Double
}

internal class PendingSource(val descriptor: Any?)
internal class PlaybackWindow(val start: Long, val end: Long)
