/*
 * Adapts the PlayerEngine calls onto a LoopState that is created asynchronously, forwarding nearly
 * every playback call through executeOnSession, which awaits that loop and switches to its
 * dispatcher. When a ResourceRegistry handle is supplied, construction validates its SessionInfo
 * and registers a VideoOutputController in the SessionRegistry. Stop, prepareDecoder and
 * applyConfig detach that controller's output before calling the loop. Surface binding and
 * seekToLiveEdge reattach it afterwards. Session events from receive run in videoScope. Dispose
 * cancels that scope at once and runs shutdown cleanup in controlScope.
 */
package app.playback

import android.content.Context
import android.view.Surface
import app.android.protocol.AndroidDecoderPolicy
import app.android.protocol.AndroidPlayerOptionsMessage
import app.android.protocol.AndroidSourceKind
import app.android.protocol.AndroidSourceMessage
import app.android.protocol.LivePlaybackMode
import app.android.protocol.LoadOptionsMessage
import app.android.protocol.ContainerFormat
import app.android.protocol.VideoConstraintsMessage
import androidx.media3.common.PlaybackException
import io.OutputSurfaceDriver
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import surface.watchSurface

/**
 * bytesReceived defaults to a fresh ByteCounter only for NETWORK sources and to null for every
 * other source kind.
 */
internal class Media3Engine(
    @JvmField internal val context: Context,
    @JvmField val identity: SessionIdentity,
    @JvmField
    internal val source: AndroidSourceMessage,
    @JvmField internal val config: LoadOptionsMessage,
    @JvmField internal val playerOptions: AndroidPlayerOptionsMessage,
    dispatcher: CoroutineDispatcher,
    @JvmField internal val sessionHandle: ResourceRegistry? = null,
    @JvmField internal val bytesReceived: ByteCounter? =
        if (source.kind == AndroidSourceKind.NETWORK) {
            ByteCounter()
        } else {
            null
        },
) : PlayerEngine {
    // Two independent supervisor scopes: dispose cancels videoScope at once, but controlScope
    // must stay alive to run the shutdown cleanup.
    private val videoScope = CoroutineScope(SupervisorJob() + dispatcher)
    private val controlScope = CoroutineScope(SupervisorJob() + dispatcher)
    // Only built when a sessionHandle is given. The handle's key is cast to SessionInfo and its
    // listener to SessionRegistry, so any other types fail here with a cast exception. The lease
    // id must equal identity.sessionId and the container must be DASH, otherwise
    // DRM_CONFIG_INVALID is thrown.
    @JvmField
    internal val output = sessionHandle?.let { handle ->
        val drm = handle.key as SessionInfo
        val leaseId = drm.sessionId
        if (leaseId != identity.sessionId || source.format != ContainerFormat.DASH) {
            throw PlayerException(ErrorKind.DRM_CONFIG_INVALID, null)
        }
        val host = handle.listener as SessionRegistry
        val onRelease = OutputSurfaceDriver(this)
        val onState = CallbackAdapter(4, this)
        val versions = host.versions
        val revision = drm.generation
        host.guard.check()
        val sessionId = drm.playerId
        // A session is only registered when it is well-formed and newer than the last one seen for its id.
        if (sessionId >= 0L && drm.surfaceId >= 0L && revision >= 0L && leaseId.isNotEmpty()) {
            // With versions[playerId] = 7, revision 8 is recorded and registers a controller,
            // while revision 7 falls through. An unseen id counts as -1, so revision 0 is
            // accepted.
            if (revision > (versions[sessionId] ?: -1L)) {
                versions[sessionId] = revision
                val own = VideoOutputController(host, drm, onRelease, onState)
                host.byKey[drm] = own
                return@let own
            }
        }
        // Reached both for malformed fields (negative ids, revision or empty lease) and for a
        // revision that is not newer.
        throw PlayerException(ErrorKind.SESSION_STALE, null)
    }
    // Created in controlScope so the loop survives the videoScope cancellation done by dispose.
    // Every executeOnSession call waits on this deferred.
    val loopJob: Deferred<LoopState> =
        controlScope.async(Dispatchers.Default) { LoopState(this@Media3Engine) }
    // A DRM session handle forces HARDWARE_REQUIRED. Otherwise a per-load override takes
    // precedence over the player-wide decoder policy.
    private val state = PolicyContext(
        if (sessionHandle != null) {
            AndroidDecoderPolicy.HARDWARE_REQUIRED
        } else {
            config.decoderPolicyOverride ?: playerOptions.decoderPolicy
        },
    )
    // Set by release and never cleared within this class.
    private val cancelFlag = kotlin.jvm.internal.Ref.BooleanRef()
    @JvmField var listener: ((SessionIdentity, Any) -> Unit)? = null
    @JvmField
    internal var surface: VideoSurface? = null
    // Starts true and is recomputed from the track snapshot in attachSurface.
    private var ready = true
    @JvmField var released = false
    private val live = true
    @JvmField var drmSessionManager: DrmSessionManagerImpl? = null
    // Non-null once dispose has run. This makes later dispose calls return the same job instead of
    // repeating shutdown.
    private var outputJob: CompletableDeferred<Unit>? = null
    @JvmField
    var playback: PlaybackSession? = null

    // With a controller, the argument is ignored: output is re-enabled and the claim's current
    // video output reattached, unless the controller was released. Without one, a Surface is built
    // from the texture on first use and cached on the VideoSurface, then handed to the loop with
    // its close callback.
    private suspend fun bindSurface(next: VideoSurface) {
        val session = output
        if (session != null) {
            session.host.guard.check()
            if (!session.released) {
                session.enabled = true
                val claim = session.claim
                if (claim != null) {
                    val target = claim.videoOutput as Surface?
                    if (target != null) {
                        claim.attachOutput(target)
                    }
                }
            }
        } else {
            val target =
                next.surface
                    ?: Surface(next.texture.surfaceTexture()).also { next.surface = it }
            val close = next.closeSurface()
            surface = next
            executeOnSession<Unit> { it.onVideoSurfaceAvailable(target, close) }
        }
    }

    // Runs the block on the loop's own dispatcher once the loop has been created.
    suspend fun <T> executeOnSession(block: (LoopState) -> T): T {
        val state = loopJob.await()
        return withContext(state.dispatcher) { block(state) }
    }

    // Runs a Java task (SurfaceTask, which reaches the session itself) on the loop's dispatcher.
    suspend fun runOnLoop(task: () -> Any?) {
        executeOnSession<Any?> { task() }
    }

    override fun isReady(): Boolean =
        ready

    // Ready once the loop that runs every engine call exists (AwaitReadyContinuation resumes here).
    override suspend fun awaitReady() {
        loopJob.await()
    }

    override fun isLive(): Boolean =
        live

    // A token exists only when a DRM output controller exists. It carries that controller's
    // generation.
    override fun getAudioSink(): OutputToken? {
        val session = output
        return if (session != null) {
            OutputToken(session.generation, true)
        } else {
            null
        }
    }

    override fun getDrmSession(): SessionInfo?
        {
            val value = sessionHandle
                ?: return null
            return value.key as SessionInfo
        }

    // Order matters: released is set, output closed and listener dropped before the video scope is
    // cancelled. The returned deferred is handed to the cleanup lambda launched in controlScope.
    override fun dispose(): Job {
        outputJob?.let { return it }
        released = true
        output?.close()
        listener = null
        videoScope.cancel()
        val next = CompletableDeferred<Unit>()
        outputJob = next
        val cleanup = HandlerShutdownLambda(this, next, null)
        controlScope.launch(block = cleanup)
        return next
    }

    // Throws IllegalStateException while no PlaybackSession has been assigned.
    fun requireOutput(): PlaybackSession =
        checkNotNull(playback)

    override suspend fun play() {
        executeOnSession<Unit> { it.play() }
    }

    // The controller is disabled and its output detached before the loop prepares the decoder.
    // Reattachment happens later through bindSurface or seekToLiveEdge.
    override suspend fun prepareDecoder() {
        val session = output
        if (session != null) {
            session.host.guard.check()
            session.enabled = false
            session.attachOutput(null)
        }
        executeOnSession<Unit> { it.prepareDecoder() }
    }

    // Returns the loop's PlaybackException, or null, after detaching output the same way as
    // prepareDecoder.
    override suspend fun applyConfig(): PlaybackException? {
        val session = output
        if (session != null) {
            session.host.guard.check()
            session.enabled = false
            session.attachOutput(null)
        }
        return executeOnSession<PlaybackException?> { it.applyConfig() }
    }

    override suspend fun selectAudioTrack(trackId: String) {
        executeOnSession<Unit> { it.setDataSource(trackId) }
    }

    override suspend fun dispatch() {
        executeOnSession<Unit> { it.dispatch() }
    }

    override suspend fun onTrimMemory(level: Int) {
        executeOnSession<Unit> { it.onTrimMemory(level) }
    }

    // Steps run in order: the loop's setup deferred is awaited, then the DRM manager, then the
    // surface is bound, and only then is the saved audio track reselected.
    override suspend fun setupOutput(restore: RestorePoint, target: VideoSurface) {
        executeOnSession<CompletableDeferred<*>> { it.setupOutput(restore) }.await()
        drmSessionManager?.awaitReady()
        bindSurface(target)
        restore.selectedAudioTrack?.let { track ->
            executeOnSession<Unit> { it.selectAudioTrack(track) }
        }
    }

    override suspend fun pause() {
        executeOnSession<Unit> { it.pause() }
    }

    override suspend fun prepare() {
        // The loop state itself is passed into its own prepare call.
        val loop = loopJob.await()
        executeOnSession<Unit> { it.prepare(loop) }
    }

    override suspend fun setVolume(volume: Double) {
        executeOnSession<Unit> { it.setVolume(volume) }
    }

    override suspend fun refresh() {
        executeOnSession<Unit> { it.refresh() }
    }

    override suspend fun seekToPosition(positionMs: Long) {
        executeOnSession<Unit> { it.seekToPosition(positionMs) }
    }

    // Dispose resets this to null.
    override fun setListener(listener: ((SessionIdentity, Any) -> Unit)?) {
        this.listener = listener
    }

    /**
     * The Media3 session's events (its event sink), delivered on the session's dispatcher by
     * SessionEventDelivery, with the id of the Media3 session they came from.
     */
    fun receive(event: Marker) {
        @Suppress("UNCHECKED_CAST")
        videoScope.launch(block = SessionEventDelivery(this, playback?.sessionId, event, null) as suspend CoroutineScope.() -> Unit)
    }

    // Example: controllers A (player 3, prepared), B (player 3, not prepared) and C (player 5,
    // prepared). Releasing B closes A only, leaves C, and marks B prepared. A released or already
    // prepared controller returns early.
    override fun release() {
        cancelFlag.element = true
        val session = output
            ?: return
        val own = session.host
        own.guard.check()
        if (session.released || session.prepared) {
            return
        }
        own.byKey
            .values
            .filter { other ->
                other !== session && other.config.playerId == session.config.playerId && other.prepared
            }
            .toList()
            .forEach { other -> other.close() }
        session.prepared = true
    }

    // Output is detached before the loop produces the RestorePoint that setupOutput later
    // consumes.
    override suspend fun stop(): RestorePoint {
        val session = output
        if (session != null) {
            session.host.guard.check()
            session.enabled = false
            session.attachOutput(null)
        }
        return executeOnSession<RestorePoint> { it.stop() }
    }

    override suspend fun setLivePlaybackMode(mode: LivePlaybackMode, requestId: Long): Any? =
        executeOnSession<Any?> { it.setLivePlaybackMode(mode, requestId) }

    override suspend fun seekToLiveEdge() {
        // Output is re-enabled only after the loop's seekToLiveEdge returns, mirroring the detach done in
        // stop and prepareDecoder.
        executeOnSession<PlaybackException?> { it.seekToLiveEdge() }
        // Same reattachment as the controller branch of bindSurface, run only after the loop call
        // completes.
        val session = output
        if (session != null) {
            session.host.guard.check()
            if (!session.released) {
                session.enabled = true
                val claim = session.claim
                if (claim != null) {
                    val target = claim.videoOutput as Surface?
                    if (target != null) {
                        claim.attachOutput(target)
                    }
                }
            }
        }
    }

    override suspend fun selectQuality(constraints: VideoConstraintsMessage) {
        executeOnSession<Unit> { it.selectQuality(constraints) }
    }

    override suspend fun setPlaybackSpeed(speed: Double) {
        executeOnSession<Unit> { it.setPlaybackSpeed(speed) }
    }

    override suspend fun attachSurface(surface: VideoSurface) {
        val check = executeOnSession<CompletableDeferred<TrackSnapshot>> { it.requestSnapshot() }.await()
        drmSessionManager?.awaitReady()
        val audio = check.audioTracks
        // Tracks present but none selected fails. For example, two video tracks with none selected
        // throws, while zero video tracks passes this check.
        if ((check.videoTracks.isNotEmpty() && check.videoTracks.none { it.selected }) || (audio.isNotEmpty() && audio.none { it.selected })) {
            throw PlayerException(ErrorKind.DECODER_UNSUPPORTED, null)
        }
        if (source.kind == AndroidSourceKind.NETWORK && source.locator.substringBefore(':').lowercase() in setOf("rtmp", "rtmps") && check.videoTracks.none { it.selected }) {
            throw PlayerException(ErrorKind.DECODER_UNAVAILABLE, null)
        }
        // False only for audio tracks without video tracks, such as an audio-only stream. A
        // snapshot with no tracks at all stays ready.
        ready = check.videoTracks.isNotEmpty() || audio.isEmpty()
        val next = surface
        bindSurface(next)
    }

    override suspend fun selectVideoTrack(trackId: String) {
        executeOnSession<Unit> { it.selectVideoTrack(trackId) }
    }

    // Does nothing until a surface has been bound without a DRM controller, since only that path
    // assigns surface.
    override suspend fun handleEvent() {
        val value = surface
            ?: return
        watchSurface(value, StartStopLambda(this, null, 0), StartStopLambda(this, null, 1), AttachSurface(this, null))
    }

    // The Media3 open (PlaybackAction kind 4) fills these: the placeholder decoder surface holder,
    // the restore epoch, and the RTMP reconnect budget shared by the session's reloads.
    @JvmField var renderer: DecoderSurfaceHolder? = null
    @JvmField val epochs = engine.EpochTracker()
    // The recovery flag is true only for NETWORK sources.
    @JvmField val rtmpRecovery = RtmpRecovery(source.kind == AndroidSourceKind.NETWORK)
}
