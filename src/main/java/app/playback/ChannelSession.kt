package app.playback

import io.flutter.plugin.common.BinaryMessenger
import errors.FailureReporter
import kotlin.math.abs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import lifecycle.ErrorHandler
import messages.CoreHostApi
import messages.PlayerEventsApi
import messages.PlayerHostApi

// Each entry point turns its failures into channel errors through the failure reporter.
class ChannelSession(
    val suffix: String,
    val renderer: io.flutter.view.TextureRegistry.SurfaceTextureEntry,
    val messenger: BinaryMessenger,
    val engine: PlaybackEngine,
    val failures: FailureReporter,
    dispatcher: CoroutineDispatcher,
    val checkMainThread: () -> Unit,
    val runner: TaskRunner,
    val errorHandler: ErrorHandler,
    eventChannel: EventChannel,
    val core: SessionCore?,
) : PlayerHostApi {
    var attached = false        // set once the event queue is attached to the engine
    var closed = false          // set once closeAll has run
    val scope = CoroutineScope(SupervisorJob() + dispatcher)
    val events = EventQueue(FailureReporter(PlayerEventsApi(messenger, suffix)), dispatcher, eventChannel)

    fun attach() {
        try {
            // Attaching needs only an open session, not a prior attach; a second call does
            // nothing.
            checkState(false)
            if (!attached) {
                try {
                    engine.events = events
                    engine.tracker.events = events
                    attached = true
                    // The queue is started only once and never after it has closed.
                    if (!events.closed && !events.started) {
                        events.started = true
                        events.start()
                        return
                    }
                } catch (e: Throwable) {
                    // The error handler runs before rethrowing; its own failure is reported so the
                    // original error still propagates.
                    try {
                        errorHandler.handle()
                    } catch (e1: Throwable) {
                        failures.report(e1)
                    }
                    throw e
                }
            }
        } catch (e: Throwable) {
            throw FailureReporter.boundaryError(failures, e)
        }
    }

    fun checkState(set: Boolean) {
        checkMainThread()
        if (closed) throw AudioDecodeException(RtmpErrorCode.SESSION_CLOSED, null)
        if (set && !attached) throw AudioDecodeException(RtmpErrorCode.NOT_ATTACHED, null)
    }

    suspend fun execute(block: suspend () -> Unit) {
        try {
            // Work runs in the session scope, so closeAll cancels it.
            checkState(true)
            val job = scope.launch { block() }
            job.join()
        } catch (e: Throwable) {
            throw FailureReporter.boundaryError(failures, e)
        }
    }

    suspend fun startUp() {
        try {
            checkMainThread()
            runner.run()
        } catch (e: Throwable) {
            throw FailureReporter.boundaryError(failures, e)
        }
    }

    fun closeAll(): List<Throwable> {
        // Closed is set first so repeat calls return an empty list and do nothing.
        if (closed) return emptyList()
        closed = true
        val fs = mutableListOf<Throwable>()
        // Every step is attempted even if an earlier one fails; all failures are collected and
        // returned.
        try { checkMainThread() } catch (t: Throwable) { fs.add(t) }
        try { events.close() } catch (t: Throwable) { fs.add(t) }
        try { scope.cancel() } catch (t: Throwable) { fs.add(t) }
        // unregisters the host APIs, collecting failures into fs
        val unregistering = android.support.v4.media.session.t_2(this, fs)
        try { PlayerHostApi.setUp(unregistering, null, suffix) } catch (t: Throwable) { fs.add(t) }
        // The core API is only unregistered when a core was supplied.
        if (core != null) {
            try { CoreHostApi.setUp(unregistering, null, suffix) } catch (t: Throwable) { fs.add(t) }
        }
        return fs
    }

    fun setVolume(volume: Double) {
        try {
            checkState(true)
            engine.checkThread()
            // Rejects NaN and infinities as well as values outside 0 to 1; for example 1.5 and NaN
            // both fail.
            if (!(abs(volume) <= Double.MAX_VALUE) || !(0.0 <= volume) || !(volume <= 1.0)) {
                throw AudioDecodeException(RtmpErrorCode.INVALID_ARGUMENT, null)
            }
            engine.volume = volume
            // The volume is stored first and applied asynchronously, so it returns before the
            // player changes.
            engine.commandScope.launch { engine.applyVolume() }
        } catch (e: Throwable) {
            throw FailureReporter.boundaryError(failures, e)
        }
    }
}
