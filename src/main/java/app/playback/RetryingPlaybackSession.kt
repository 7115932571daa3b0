/*
 * Wraps a PlayerEngine so that certain playback errors swap in a second engine from
 * fallbackFactory, while the session keeps one identity. Most control and setter calls first
 * record their value in fields such as volume, playbackRate, positionMs and constraints, then
 * forward to the current delegate. stop(), setupOutput() and restoreState() overwrite those fields
 * from a RestorePoint. When attachSurface() fails with an eligible error, switchToFallback()
 * replays the recorded state onto the new engine under the mutex that selectVideoTrack() also
 * takes.
 */
package app.playback

import android.os.SystemClock
import app.android.protocol.LivePlaybackMode
import app.android.protocol.VideoConstraintsMessage
import app.android.protocol.VideoSelectionMessage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

class RetryingPlaybackSession(
    @JvmField
    internal val identity: SessionIdentity,
    @JvmField
    internal var delegate: PlayerEngine,
    private val fallbackFactory: () -> PlayerEngine,
    dispatcher: CoroutineDispatcher,
    @JvmField
    internal val allowFallback: Boolean,
) : PlayerEngine {
    /**
     * Monotonic milliseconds since boot, used only to timestamp the BackendChangedEvent in
     * reportPosition().
     */
    private val clock: () -> Long = SystemClock::elapsedRealtime
    @JvmField
    internal val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val mutex = Mutex()
    /**
     * Every engine this session has used, in insertion order, so dispose() reaches both the
     * original and any fallback; the set ignores re-adding the same engine.
     */
    internal val delegates = linkedSetOf(delegate)
    @JvmField
    internal var started = false
    @JvmField
    internal var listener: ((SessionIdentity, Any) -> Unit)? = null
    private var loopEnabled = false
    /**
     * Set true by seekToLiveEdge() and false by seekToPosition(); switchToFallback() reads it to
     * choose between a live-edge seek and a position seek.
     */
    private var paused = false
    private var volume = 1.0
    private var playbackRate = 1.0
    private var activeJob: Job? = null
    @JvmField
    internal var videoSelection = VideoSelectionMessage()
    @JvmField
    internal var currentSurface: VideoSurface? = null
    private var audioStreamKey: String? = null
    @JvmField
    internal var fallbackActive: Boolean = false
    @JvmField
    internal var positionMs: Long = 0L
    private var constraints: VideoConstraintsMessage? = null

    init {
        val engine = delegate
        // Events are forwarded with this session's identity only while this engine is still the
        // delegate, so a replaced engine's late events are dropped.
        engine.setListener { _, event -> if (delegate === engine) listener?.invoke(identity, event) }
    }

    override suspend fun awaitReady() {
        delegate.awaitReady()
    }

    override suspend fun setLivePlaybackMode(mode: LivePlaybackMode, requestId: Long): Any? {
        return delegate.setLivePlaybackMode(mode, requestId)
    }

    override suspend fun attachSurface(surface: VideoSurface) {
        // Stored before the call so a fallback triggered by this failure can attach the same
        // surface.
        currentSurface = surface
        try {
            delegate.attachSurface(surface)
        } catch (e: Throwable) {
            if (!shouldFallback(e)) throw e
            switchToFallback(surface)
        }
    }

    override fun dispose(): Job {
        // Repeated calls return the first dispose job instead of starting another.
        activeJob?.let { return it }
        started = true
        listener = null
        val job = scope.launch {
            // Engines are disposed one after another, each awaited before the next.
            for (engine in delegates) engine.dispose().join()
        }
        activeJob = job
        job.invokeOnCompletion { scope.cancel() }
        return job
    }

    override suspend fun prepareDecoder() {
        loopEnabled = false
        // Clearing the fixed track makes the session eligible for fallback again, since
        // shouldFallback() and switchToFallback() refuse while fixedTrackId is set.
        videoSelection = VideoSelectionMessage()
        delegate.prepareDecoder()
    }

    override suspend fun setPlaybackSpeed(action: Double) {
        playbackRate = action
        delegate.setPlaybackSpeed(action)
    }

    override suspend fun dispatch() {
        loopEnabled = false
        delegate.dispatch()
    }

    override suspend fun applyConfig() {
        delegate.applyConfig()
    }

    override suspend fun selectAudioTrack(trackId: String) {
        audioStreamKey = trackId
        delegate.selectAudioTrack(trackId)
    }

    override suspend fun play() {
        loopEnabled = true
        delegate.play()
    }

    override fun release() {
        delegate.release()
    }

    override suspend fun onTrimMemory(level: Int) {
        delegate.onTrimMemory(level)
    }

    override fun setListener(invokable: ((SessionIdentity, Any) -> Unit)?) {
        this.listener = invokable
    }

    override fun isLive(): Boolean
            = delegate.isLive
    override fun getDrmSession(): SessionInfo?
            = delegate.drmSession
    override fun isReady(): Boolean
            = delegate.isReady

    private fun reportPosition() {
        // Sent straight to the listener, bypassing the per-engine guard, to announce an engine
        // swap.
        listener?.invoke(identity, BackendChangedEvent(clock()))
    }

    override suspend fun prepare() {
        try {
            delegate.prepare()
        } catch (e: Throwable) {
            if (!shouldFallback(e)) throw e
            // This path swaps engines without replaying the remembered state. Only prepare() is sent
            // to the new engine.
            fallbackActive = true
            val fallback = fallbackFactory()
            delegates += fallback
            delegate = fallback
            fallback.setListener { _, event -> if (delegate === fallback) listener?.invoke(identity, event) }
            fallback.prepare()
            reportPosition()
        }
    }

    override suspend fun seekToLiveEdge() {
        paused = true
        delegate.seekToLiveEdge()
    }

    override suspend fun pause() {
        loopEnabled = false
        delegate.pause()
    }

    override suspend fun seekToPosition(positionMs: Long) {
        this.positionMs = positionMs
        paused = false
        delegate.seekToPosition(positionMs)
    }

    override suspend fun selectQuality(constraints: VideoConstraintsMessage) {
        delegate.selectQuality(constraints)
        // Recorded only after the delegate accepts it, so a throwing call leaves the previous
        // constraints to be replayed.
        this.constraints = constraints
    }

    override suspend fun setVolume(volume: Double) {
        this.volume = volume
        delegate.setVolume(volume)
    }

    override suspend fun setupOutput(state: RestorePoint, surface: VideoSurface) {
        currentSurface = surface
        // The remembered state is overwritten before the delegate runs, so it reflects the restore
        // point even if setupOutput throws.
        restoreState(state)
        delegate.setupOutput(state, surface)
    }

    override suspend fun selectVideoTrack(trackId: String) {
        mutex.lock()
        try {
            delegate.selectVideoTrack(trackId)
            // Written under the mutex so switchToFallback() never sees a half-finished selection;
            // a non-null trackId afterwards blocks any fallback.
            videoSelection = VideoSelectionMessage(trackId, "user")
        } finally {
            mutex.unlock()
        }
    }

    override suspend fun stop(): RestorePoint {
        var state = delegate.stop()
        // After a fallback an empty selection keeps the origin last stored in videoSelection, so
        // the caller still gets the origin.
        if (fallbackActive && state.videoSelection == FixedVideoState(null, 7)) {
            state = state.copy(FixedVideoState(null, null, videoSelection.reason))
        }
        // Syncs the remembered fields with what the engine reported, including the patched
        // selection.
        restoreState(state)
        return state
    }

    override suspend fun handleEvent() {
        delegate.handleEvent()
    }

    /**
     * Copies a RestorePoint into the remembered fields; liveEdge feeds paused and playbackIntended
     * feeds loopEnabled, which decide the seek and play-or-pause steps of a later
     * switchToFallback().
     */
    fun restoreState(state: RestorePoint) {
        videoSelection = VideoSelectionMessage(state.videoSelection.fixedTrackId, state.videoSelection.reason)
        positionMs = state.positionMs
        paused = state.liveEdge
        loopEnabled = state.playbackIntended
        volume = state.volume
        playbackRate = state.speed
        audioStreamKey = state.selectedAudioTrack
        constraints = VideoConstraintsMessage(state.maxWidth, state.maxHeight, state.maxBitrate)
    }

    private fun shouldFallback(event: Throwable): Boolean {
        // True only when no track is fixed, no DRM session exists, fallback is allowed, the error
        // is a PlayerException whose kind is non-null and in KeyRequestClass, and no fallback has
        // happened yet. For example, a PlayerException with a null kind yields false, so
        // attachSurface() rethrows it.
        if (videoSelection.fixedTrackId != null || delegate.drmSession != null || !allowFallback) return false
        val error = event as? PlayerException ?: return false
        val code = error.kind ?: return false
        return !fallbackActive && code in PlaybackConstants.KeyRequestClass
    }

    // Swaps in a fallback engine and replays the remembered playback state onto it.
    suspend fun switchToFallback(surface: VideoSurface) {
        mutex.lock()
        try {
            // These checks repeat shouldFallback() inside the lock, because selectVideoTrack() may
            // have fixed a track since then.
            if (delegate.drmSession != null) {
                throw PlayerException(ErrorKind.ACTIVE_STATE_PRESENT, null)
            }
            if (videoSelection.fixedTrackId != null) {
                throw PlayerException(ErrorKind.TRACK_SELECTED, null)
            }
            // Only the first swap replaces the engine; later calls just take and release the lock.
            if (!fallbackActive) {
                val previous = delegate
                fallbackActive = true
                val fallback = fallbackFactory()
                delegates += fallback
                delegate = fallback
                fallback.setListener { _, event -> if (delegate === fallback) listener?.invoke(identity, event) }
                // Failures of the old engine while shutting down are ignored.
                runCatching { previous.stop() }
                runCatching { previous.prepareDecoder() }
                fallback.prepare()
                fallback.attachSurface(surface)
                // Replay order is prepare, surface, quality, volume, speed, seek, audio track,
                // then play or pause.
                constraints?.let { fallback.selectQuality(it) }
                fallback.setVolume(volume)
                fallback.setPlaybackSpeed(playbackRate)
                if (!paused) {
                    val position = positionMs
                    // A position of 0 skips the seek, leaving the new engine at its own start.
                    if (position > 0L) {
                        fallback.seekToPosition(position)
                    }
                } else {
                    // seekToLiveEdge() is attempted but its failure is ignored so the rest of the replay
                    // continues.
                    runCatching { fallback.seekToLiveEdge() }
                }
                // Only audio keys with this prefix are replayed; any other remembered track is not
                // sent to the fallback.
                audioStreamKey?.takeIf { it.startsWith("ffmpeg-audio-") }?.let { fallback.selectAudioTrack(it) }
                // Whichever of play() or pause() was called last decides which one is replayed.
                if (loopEnabled) {
                    fallback.play()
                } else {
                    fallback.pause()
                }
                // Tells the listener the backend changed once the replay has finished.
                reportPosition()
                // The old engine stays in delegates, so a running dispose job still covers it.
                previous.dispose()
            }
        } finally {
            mutex.unlock()
        }
    }
}
