/*
 * Connects a Flutter host API for one player session to a PlayerController. Each call checks the
 * main thread and the session state, then either calls the controller directly or runs a
 * suspending step inside the session's coroutine scope and waits for it. attach must succeed
 * before most commands: it gives the controller and its tracker the event queue and starts
 * draining that queue. closeAll tears the session down once, collecting failures instead of
 * throwing them.
 */
package app.playback

import io.flutter.plugin.common.BinaryMessenger
import errors.FailureReporter
import kotlin.math.abs
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.android.protocol.AndroidAssessRequest
import app.android.protocol.AndroidDrmHostApiSetup
import app.android.protocol.AndroidLoadRequest
import app.android.protocol.AndroidPlayerFlutterApi
import app.android.protocol.AndroidSeekCommand
import app.android.protocol.AndroidSessionCommand
import app.android.protocol.AndroidSpeedCommand
import app.android.protocol.Assessment
import app.android.protocol.LivePlaybackModeCommand
import app.android.protocol.LivePlaybackModeReply
import app.android.protocol.LoadReply
import app.android.protocol.PlayerApi
import app.android.protocol.TrackCommand
import app.android.protocol.VideoConstraintsCommand
import app.android.protocol.VideoTrackCommand

// Each entry point turns its failures into channel errors through the failure reporter.
class ChannelSession(
    @JvmField
    val suffix: String,
    @JvmField
    val renderer: io.flutter.view.TextureRegistry.SurfaceTextureEntry,
    val messenger: BinaryMessenger,
    @JvmField
    val core: PlayerController,
    val failures: FailureReporter,
    dispatcher: CoroutineDispatcher,
    val checkMainThread: () -> Unit,
    val runner: FlutterEventSuspend,
    val errorHandler: () -> Unit,
    eventChannel: (Throwable) -> Unit,
    val drm: PlayerDrmHostApi?,
) : PlayerApi {
    var attached = false        // set once the event queue is attached to the engine
    var closed = false          // set once closeAll has run
    /**
     * SupervisorJob keeps the scope usable after one command's block fails, so later commands can
     * still run in it.
     */
    val scope = CoroutineScope(SupervisorJob() + dispatcher)
    val events = AsyncRequestQueue(AndroidPlayerFlutterApi(messenger, suffix), dispatcher, eventChannel)

    override fun attach() {
        try {
            // attach needs an open session but no earlier attach. After a successful attach, later
            // calls skip the wiring and do nothing.
            checkState(false)
            if (!attached) {
                try {
                    core.events = events
                    core.tracker.listener = events
                    attached = true
                    // The queue is marked ready and drained only if it has not been stopped and is
                    // not already ready. This stops a stopped queue from being restarted and stops
                    // a second drain from being scheduled.
                    if (!events.stopped && !events.ready) {
                        events.ready = true
                        events.scheduleDrain()
                        return
                    }
                } catch (e: Throwable) {
                    // errorHandler runs before the original exception is rethrown. A failure
                    // inside errorHandler is only reported, so the caller still sees the first
                    // error.
                    try {
                        errorHandler()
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

    /**
     * The checks run in a fixed order: thread first, then closed, then attached. So a session that
     * is closed but was never attached reports SESSION_CLOSED.
     */
    fun checkState(set: Boolean) {
        checkMainThread()
        if (closed) throw PlayerException(ErrorKind.SESSION_CLOSED, null)
        if (set && !attached) throw PlayerException(ErrorKind.NOT_ATTACHED, null)
    }

    /**
     * The block runs in scope, so scope.cancel() in closeAll also cancels blocks that are still
     * running. await rethrows the block's failure here, where it is wrapped like any other
     * failure.
     */
    suspend fun execute(block: suspend () -> Unit) {
        try {
            checkState(true)
            val job = scope.async { block() }
            job.await()
        } catch (e: Throwable) {
            throw FailureReporter.boundaryError(failures, e)
        }
    }

    /**
     * dispose only checks the thread, not closed or attached.
     */
    override suspend fun dispose() {
        try {
            checkMainThread()
            runner()
        } catch (e: Throwable) {
            throw FailureReporter.boundaryError(failures, e)
        }
    }

    /**
     * closed is set before any teardown step, so a second call returns an empty list. Each step
     * has its own try, so a failure, even a wrong-thread one, does not skip the steps after it.
     */
    fun closeAll(): List<Throwable> {
        if (closed) return emptyList()
        closed = true
        val errors = mutableListOf<Throwable>()
        try { checkMainThread() } catch (t: Throwable) { errors.add(t) }
        try { events.stop() } catch (t: Throwable) { errors.add(t) }
        try { scope.cancel() } catch (t: Throwable) { errors.add(t) }
        // unregisters the host APIs, collecting failures into errors
        try { PlayerApi.setUp(messenger, null, suffix) } catch (t: Throwable) { errors.add(t) }
        // The DRM host API is only unregistered when the player has one.
        if (drm != null) {
            try { AndroidDrmHostApiSetup.setUp(messenger, null, suffix) } catch (t: Throwable) { errors.add(t) }
        }
        return errors
    }

    override fun setVolume(volume: Double) {
        try {
            checkState(true)
            core.ensureNotReleased()
            // NaN fails every comparison and infinities fail the abs check, so only finite values
            // from 0.0 to 1.0 pass. For example, 1.0 is accepted while 1.5, -0.1 and NaN throw
            // INVALID_ARGUMENT.
            if (!(abs(volume) <= Double.MAX_VALUE) || !(0.0 <= volume) || !(volume <= 1.0)) {
                throw PlayerException(ErrorKind.INVALID_ARGUMENT, null)
            }
            // The value is stored before the launch, and the call returns before applyVolume has
            // run.
            core.userVolume = volume
            core.controlScope.launch { core.applyVolume() }
        } catch (e: Throwable) {
            throw FailureReporter.boundaryError(failures, e)
        }
    }

    override fun assess(request: AndroidAssessRequest): Assessment {
        try {
            // Assessing needs an open session but no attach.
            checkState(false)
            return core.assess(request)
        } catch (e: Throwable) {
            throw FailureReporter.boundaryError(failures, e)
        }
    }

    override suspend fun load(request: AndroidLoadRequest): LoadReply {
        var reply: LoadReply? = null
        // execute returns normally only after the block has finished, so reply is set by then.
        // checkNotNull turns a missing reply into an IllegalStateException.
        execute { reply = FlutterEventSuspend(this, request, 6)() as LoadReply }
        return checkNotNull(reply)
    }

    override suspend fun play(command: AndroidSessionCommand) {
        execute { core.play(command) }
    }

    /**
     * pause runs directly on the calling thread, unlike play, which goes through execute and the
     * session scope.
     */
    override fun pause(command: AndroidSessionCommand) {
        try {
            checkState(true)
            core.pause(command)
        } catch (e: Throwable) {
            throw FailureReporter.boundaryError(failures, e)
        }
    }

    override fun seekTo(command: AndroidSeekCommand) {
        try {
            checkState(true)
            core.seekTo(command)
        } catch (e: Throwable) {
            throw FailureReporter.boundaryError(failures, e)
        }
    }

    override suspend fun seekToLiveEdge(command: AndroidSessionCommand) {
        execute { core.seekToLiveEdge(command) }
    }

    override fun setPlaybackSpeed(command: AndroidSpeedCommand) {
        try {
            checkState(true)
            core.setSpeed(command)
        } catch (e: Throwable) {
            throw FailureReporter.boundaryError(failures, e)
        }
    }

    override suspend fun selectAudioTrack(command: TrackCommand) {
        execute { FlutterEventSuspend(this, command, 7)() }
    }

    override suspend fun selectVideoTrack(command: VideoTrackCommand) {
        execute { FlutterEventSuspend(this, command, 8)() }
    }

    override suspend fun setVideoConstraints(command: VideoConstraintsCommand) {
        execute { FlutterEventSuspend(this, command, 10)() }
    }

    override suspend fun setLivePlaybackMode(command: LivePlaybackModeCommand): LivePlaybackModeReply {
        var reply: LivePlaybackModeReply? = null
        // This follows the same capture-then-check pattern as load, here for the live-mode reply.
        execute { reply = FlutterEventSuspend(this, command, 9)() as LivePlaybackModeReply }
        return checkNotNull(reply)
    }

    override suspend fun stop() {
        execute { core.stop() }
    }
}
