package app.playback

import android.content.Context
import android.media.MediaCodec
import android.os.SystemClock
import app.android.protocol.AndroidDecoderPolicy
import app.android.protocol.AndroidDecoderType
import app.android.protocol.AndroidPlayerOptionsMessage
import app.android.protocol.AndroidSizeMessage
import app.android.protocol.AndroidSourceMessage
import app.android.protocol.LoadOptionsMessage
import app.android.protocol.Metrics
import app.android.protocol.VideoSelectionMessage
import app.android.protocol.PlaybackMode
import app.android.protocol.PlaybackStatus
import app.android.protocol.TimelineMessage
import app.android.protocol.TrackKind
import app.android.protocol.TrackMessage
import app.android.protocol.VideoConstraintsMessage
import app.android.protocol.VideoGeometryMessage
import app.playback.ByteCounter
import kotlin.collections.copyOf
import app.playback.FrameRenderer
import dev.beltezo.yl_player_android.YlFfmpegBridge
import app.playback.StreamInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.Executors

class FfmpegPlayer(
    @JvmField internal val appContext: Context,
    @JvmField internal val identity: SessionIdentity,
    @JvmField internal val playbackConfig: AndroidSourceMessage,
    @JvmField internal val mediaItem: LoadOptionsMessage,
    playerOptions: AndroidPlayerOptionsMessage,
    dispatcher: CoroutineDispatcher,
    @JvmField internal val chunkWriter: ByteCounter?,
) : PlayerEngine {

    companion object {
        @JvmField
        val supportedCodecs: Set<StreamCodec> = setOf(
            StreamCodec.AAC,
            StreamCodec.MP3,
            StreamCodec.AC3,
            StreamCodec.EAC3,
            StreamCodec.DTS,
            StreamCodec.FLAC,
            StreamCodec.OPUS,
            StreamCodec.VORBIS,
        )

        // Static entry points of the Java frames (SeekCoroutine, PlayCoroutine, SourceLoader, ...).
        @JvmStatic
        fun publishStatus(player: FfmpegPlayer, status: PlaybackStatus, buffering: Boolean) = player.publishStatus(status, buffering)

        @JvmStatic
        fun seekToPosition(player: FfmpegPlayer, positionUs: Long) = player.seekAndFlush(positionUs)

        @JvmStatic
        fun ensureStarted(player: FfmpegPlayer) = player.startDecodeLoop()
    }

    @JvmField internal var listener: ((SessionIdentity, Any) -> Unit)? = null
    @JvmField internal var session: NativeMediaExtractor? = null
    @JvmField internal var videoFormat: StreamInfo? = null
    @JvmField internal var audioFormat: StreamInfo? = null
    @JvmField internal var codecSupport: CodecSupport = CodecSupport.UNSUPPORTED
    @JvmField internal var sessionId: String? = null
    @JvmField internal var decoderType: AndroidDecoderType = AndroidDecoderType.UNKNOWN
    @JvmField internal var streamUrl: String? = null
    @JvmField internal var videoDecoder: VideoDecoder? = null
    @JvmField internal var audioSink: SoftwareAudioOutput? = null
    @JvmField internal var dataSource: VideoSurface? = null
    @JvmField internal var videoOutput: VideoSurface? = null
    // Name of the hardware decoder VideoDecoderFinder picked for the video stream, if any.
    @JvmField internal var videoDecoderName: String? = null
    private var disposeJob: Job? = null
    private var bufferJob: Job? = null
    private var errored = false

    @Volatile
    @JvmField internal var playing = false

    @Volatile
    @JvmField internal var released = false

    @JvmField internal var playStartNanos = 0L
    private var firstFrameRendered = false
    private var firstFrameTimeMs = 0L
    @JvmField internal var loadStartedAtMs = 0L
    @JvmField internal var preparedAtMs = 0L
    @JvmField internal var flushCount = 0L
    private var seekPending = false

    @JvmField internal val videoDecoderFinder: (StreamInfo) -> String? = VideoDecoderFinder::findVideoDecoder

    private val seekValidator: (NativeMediaExtractor, Long) -> Boolean = { _, _ -> true }

    private val audioStreamFilter: (StreamInfo) -> Boolean = { it.codec in supportedCodecs }

    // The software-decode admission, built with the device identity (AppFingerprintProvider kind 0).
    @Suppress("UNCHECKED_CAST")
    @JvmField internal val lazyStateFlow: Lazy<DecoderConfigFactory> = lazy(AppFingerprintProvider(this, 0) as () -> DecoderConfigFactory)

    @JvmField internal val mainScope = CoroutineScope(SupervisorJob() + dispatcher)

    // Single thread that owns all native decoder calls.
    internal val decoderDispatcher = Executors.newSingleThreadExecutor { r ->
        Thread(r, "ffmpeg-decoder").apply { priority = Thread.MAX_PRIORITY }
    }.asCoroutineDispatcher()
    internal val decoderScope = CoroutineScope(SupervisorJob() + decoderDispatcher)

    @JvmField internal val decoderPolicy: AndroidDecoderPolicy = mediaItem.decoderPolicyOverride ?: playerOptions.decoderPolicy

    // Positions are kept in microseconds; the start position arrives in milliseconds.
    @JvmField internal var startTimeMs: Long = mediaItem.startPositionMs?.let { it * 1000 } ?: 0L
    @JvmField internal var lastSeekPositionMs: Long = startTimeMs
    @JvmField internal var playbackSpeed = 1.0
    @JvmField internal var volume = 1.0
    @JvmField internal var selectedAudioId: Int = -1
    // Set once the start position has been sought after the first attach (SurfaceAttachTask).
    @JvmField internal var startPositionApplied = false
    // Id of the Flutter texture the video is drawn into.
    @JvmField internal var textureId = 0L

    internal fun decodeDuePackets(queue: ArrayDeque<Packet>) {
        while (queue.isNotEmpty()) {
            val ptsUs = queue.first().presentationTimeUs
            val positionUs = getCurrentPositionMs()
            // Stop once the head packet is more than 12 ms ahead of the clock.
            if (ptsUs != Long.MIN_VALUE && ptsUs - positionUs > 12000L) {
                break
            }
            decodePacket(queue.removeFirst())
        }
    }

    internal fun publishStatus(status: PlaybackStatus, buffering: Boolean) {
        val timeline = buildTimeline()
        val video = videoFormat
        val geometry = video?.let {
            VideoGeometryMessage(
                AndroidSizeMessage(it.width.toDouble(), it.height.toDouble()),
                AndroidSizeMessage(it.width.toDouble(), it.height.toDouble()),
                1.0,
                0L,
            )
        }
        val audioTracks = requireSession().tracks.streams
            .filter { it.kind == StreamKind.AUDIO }
            .map { stream ->
                TrackMessage(
                    "ffmpeg-audio-${stream.index}",
                    TrackKind.AUDIO, null,
                    stream.language,
                    stream.codec.name.lowercase(Locale.ROOT),
                    stream.bitrate.takeIf { it > 0L }, null, null,
                    stream.index == selectedAudioId,
                )
            }
        val videoTracks = video?.let {
            listOf(
                TrackMessage(
                    "ffmpeg-video-${it.index}",
                    TrackKind.VIDEO, null, null,
                    it.codec.name.lowercase(Locale.ROOT),
                    it.bitrate.takeIf { bitrate -> bitrate > 0L },
                    it.width.toLong(),
                    it.height.toLong(),
                    true,
                ),
            )
        } ?: emptyList()
        val snapshot = EngineSnapshot(
            status,
            timeline,
            geometry,
            audioTracks,
            videoTracks,
            decoderType,
            streamUrl,
            buildMetrics(),
            buffering,
            null,
            VideoSelectionMessage(),
        )
        emitEvent(Snapshot(snapshot))
    }

    internal fun startDecodeLoop() {
        val job = bufferJob
        // Only one decode loop runs at a time, so a repeated play() does not start a second
        // reader.
        if (job != null && job.isActive) return
        bufferJob = decoderScope.launch {
            try {
                if (isActive && !released) {
                    // The loop ends at the end of the stream. The job then becomes inactive, so a
                    // later play() or resumeFromBackground() can start a new loop.
                    val loop = PlaybackLoop(this@FfmpegPlayer)
                    // PlaybackLoop demuxes and feeds the audio output and the video decoder, and
                    // drops what a seek (a new flushCount) made stale.
                    loop(this)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                onError(e)
            }
        }
    }

    internal fun onError(error: Throwable) {
        // Only the first error after load is reported. After that, or after dispose(), later
        // failures are ignored.
        if (released || errored) return
        errored = true
        playing = false
        bufferJob?.cancel()
        session?.source?.cancel()
        // Errors that are not LeaseException are reported as PLATFORM_FAILURE.
        val code = (error as? PlayerException)?.kind ?: ErrorKind.PLATFORM_FAILURE
        emitEvent(Failure(code, error))
    }

    public suspend fun renderFrameWhenDue(renderer: FrameRenderer, generation: Long) {
        val ptsUs = renderer.pendingTimestamps.firstOrNull() ?: return
        if (waitUntilDue(ptsUs, generation)) {
            renderer.releaseNextFrame()
            markFirstFrame(1)
        }
    }

    suspend fun decodePacketWhenDue(packet: Packet, generation: Long): Boolean {
        if (!waitUntilDue(packet.presentationTimeUs, generation)) {
            return false
        }
        decodePacket(packet)
        return true
    }

    internal fun seekAndFlush(positionUs: Long) {
        if (!seekValidator(requireSession(), positionUs)) {
            throw PlayerException(ErrorKind.SEEK_FAILED, null)
        }
        flushDecoders(positionUs)
    }

    /**
     * Suspends until [ptsUs] is due on the playback clock.
     * Returns false when the player is released or flushed (generation changed) meanwhile.
     */
    public suspend fun waitUntilDue(ptsUs: Long, generation: Long): Boolean {
        // flushCount acts as a generation number. A seek increments it, so any wait started before
        // the seek sees a different value and returns false instead of releasing a stale packet or
        // frame.
        while (!released && generation == flushCount) {
            if (playing) {
                if (ptsUs != Long.MIN_VALUE) {
                    val positionUs = getCurrentPositionMs()
                    if (ptsUs != Long.MIN_VALUE && ptsUs - positionUs > 12000L) {
                        // The sleep is the remaining lead in milliseconds, bounded to 1–20 ms. The
                        // clock is re-read after each sleep, so speed changes and seeks are picked
                        // up. For example, a 50,000 µs lead sleeps 20 ms, then checks again.
                        delay(((ptsUs - getCurrentPositionMs()) / 1000).coerceIn(1L, 20L))
                        continue
                    }
                }
                return true
            }
            // While paused the loop polls every 10 ms rather than suspending on a signal, so
            // play() resumes a waiting packet within about one poll.
            delay(10L)
        }
        return false
    }

    /** Current playback position in microseconds. */
    fun getCurrentPositionMs(): Long {
        // The audio sink clock is the master clock when available.
        audioSink?.let { sink ->
            sink.positionUs()?.let { return it }
        }
        // Fallback: wall clock since the last start, scaled by the playback speed.
        if (playing && playStartNanos != 0L) {
            // Elapsed nanoseconds are divided by 1000 to get microseconds, then scaled by speed.
            // After 2 s at speed 1.5 from 10,000,000 µs, this returns 13,000,000.
            return lastSeekPositionMs + ((System.nanoTime() - playStartNanos) / 1000 * playbackSpeed).toLong()
        }
        return startTimeMs
    }

    /** Emit a player event to the event sink. */
    public fun emitEvent(event: Any) {
        // Events are delivered on the main scope, so the sink never runs on the decoder thread.
        mainScope.launch { if (!released) listener?.invoke(identity, event) }
    }

    internal fun markFirstFrame(renderedFrames: Int) {
        if (renderedFrames > 0 && !firstFrameRendered) {
            firstFrameRendered = true
            val now = SystemClock.elapsedRealtime()
            firstFrameTimeMs = now
            videoOutput?.output?.let { emitEvent(FirstFrameEvent(it, now)) }
        }
    }

    private fun buildMetrics(): Metrics {
        val bytesRead = chunkWriter?.counter?.get()
        // Zero means the milestone was not reached, so the metric is null rather than a negative
        // interval.
        val timeToReadyMs = preparedAtMs.takeIf { it > 0L }?.let { it - loadStartedAtMs }
        val timeToFirstFrameMs = firstFrameTimeMs.takeIf { it > 0L }?.let { it - loadStartedAtMs }
        return Metrics(
            timeToReadyMs = timeToReadyMs,
            timeToFirstFrameMs = timeToFirstFrameMs,
            bytesRead = bytesRead,
        )
    }

    /** Synchronous decode of a single packet. */
    private fun decodePacket(pkt: Packet) {
        val dec = videoDecoder ?: return
        var hasOutput = dec.drainOutput()

        // Codec configuration data is queued before the next packet whenever the decoder asks for
        // it again. The flag is cleared only after that queueInput call.
        if (dec.needsConfigResend) {
            hasOutput = dec.queueInput(dec.codecConfig, 0L, MediaCodec.BUFFER_FLAG_CODEC_CONFIG) || hasOutput
            dec.needsConfigResend = false
        }

        val queued = dec.queueInput(
            pkt.data.copyOf(),
            pkt.presentationTimeUs.let { pts -> if (pts >= 0L) pts else 0L },
            if (pkt.keyFrame) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0,
        )
        // The first-frame mark is set only when the decoder accepted input or produced output.
        if (!queued && !hasOutput) return
        markFirstFrame(1)
    }

    public fun requireSession(): NativeMediaExtractor = checkNotNull(session)

    // Position of the last packet pass of PlaybackLoop, in microseconds.
    @JvmField internal var lastPositionUs = 0L

    /** Sends the timeline and metrics to the listener (PlaybackLoop, after each packet). */
    internal fun emitProgress() {
        emitEvent(Tick(buildTimeline(), buildMetrics()))
    }

    /** Flush decoders and sink after seek. */
    private fun flushDecoders(positionMs: Long) {
        videoDecoder?.seek(positionMs)
        audioSink?.resetToPosition(positionMs)
        val extractor = requireSession()
        YlFfmpegBridge.nativeFlush(extractor.handle)
        // Bumping flushCount invalidates every pending waitUntilDue from before the flush.
        // Resetting playStartNanos restarts the wall-clock fallback from the new position.
        flushCount++
        startTimeMs = positionMs
        lastSeekPositionMs = positionMs
        playStartNanos = System.nanoTime()
        // Clearing these lets the next rendered frame emit FirstFrameEvent again and re-time the
        // first-frame metric.
        firstFrameRendered = false
        firstFrameTimeMs = 0L
    }

    private fun buildTimeline(): TimelineMessage {
        // Both values are microseconds from getCurrentPositionMs, clamped at 0 and divided by
        // 1000. The buffered value is the same as the position.
        val positionMs = getCurrentPositionMs().coerceAtLeast(0L) / 1000
        val durationUs = requireSession().tracks.durationUs
        // A negative duration means unknown and is sent as null.
        val durationMs = durationUs.takeIf { it >= 0L }?.let { it / 1000 }
        val bufferedMs = getCurrentPositionMs().coerceAtLeast(0L) / 1000
        val seekable = requireSession().tracks.seekable
        val live = playbackConfig.intent == PlaybackMode.LIVE
        // For live sources, live is passed in both of the last two fields.
        return TimelineMessage(positionMs, durationMs, bufferedMs, seekable, live, live, 0)
    }

    override suspend fun prepare() {
        // Loads the source: SourceLoader opens and probes it on the decoder thread.
        withContext(decoderDispatcher, SourceLoader(this, null) as suspend CoroutineScope.() -> Unit)
    }

    override suspend fun stop(): RestorePoint =
        withContext(decoderDispatcher, RestorePointCollector(this, null) as suspend CoroutineScope.() -> RestorePoint)

    override fun dispose(): Job {
        disposeJob?.let { return it }
        // Setting released first makes running waits and the decode loop exit even before the
        // cancel below runs.
        released = true
        session?.source?.cancel()
        val done = Job()
        disposeJob = done
        // The job is cancelled on the decoder thread, so it is ordered after any decoder work
        // already queued there. The returned job completes once the release has run there.
        mainScope.launch {
            bufferJob?.cancel()
            releaseAndClose(done)
        }
        return done
    }

    /** Frees the decoders, the audio output and the native session; runs on the decoder thread. */
    internal fun releaseInternal() {
        bufferJob?.cancel()
        videoDecoder?.close()
        videoDecoder = null
        audioSink?.close()
        audioSink = null
        session?.close()
        session = null
    }

    override suspend fun attachSurface(surface: VideoSurface) {
        withContext(decoderDispatcher) {
            dataSource = surface
            SurfaceAttachTask(surface, this@FfmpegPlayer).run()
        }
    }

    override suspend fun prepareDecoder() {
        session?.source?.cancel()
        withContext(decoderDispatcher) {
            playing = false
            bufferJob?.cancel()
        }
    }

    override suspend fun setVolume(volume: Double) {
        withContext(decoderDispatcher) {
            this@FfmpegPlayer.volume = volume
            // The stored volume keeps the caller's value, while the sink receives it clamped to
            // 0.0–1.0.
            audioSink?.volume = volume.coerceIn(0.0, 1.0).toFloat()
        }
    }

    override suspend fun applyConfig() {
        pause()
    }

    override suspend fun selectAudioTrack(trackId: String) {
        withContext(decoderDispatcher) {
            // Only ids of the form "ffmpeg-audio-<index>" change the selection. Anything else is
            // ignored.
            trackId.removePrefix("ffmpeg-audio-").toIntOrNull()?.let { selectedAudioId = it }
        }
    }

    override suspend fun play() {
        // PlayCoroutine starts the clock, the audio output and the decode loop, and publishes PLAYING.
        withContext(decoderDispatcher, PlayCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
    }

    override suspend fun onTrimMemory(level: Int) {
    }

    override fun setListener(listener: ((SessionIdentity, Any) -> Unit)?) {
        this.listener = listener
    }

    override suspend fun refresh() {
        withContext(decoderDispatcher) {
            publishStatus(if (playing) PlaybackStatus.PLAYING else PlaybackStatus.PAUSED, false)
        }
    }

    override suspend fun seekToLiveEdge() {
        if (playbackConfig.intent != PlaybackMode.LIVE) {
            // Jumping to the live edge is only allowed for live sources.
            throw PlayerException(ErrorKind.UNSUPPORTED_QUALITY, null)
        }
        withContext(decoderDispatcher) {
            // The seek target is the media duration in microseconds.
            seekAndFlush(requireSession().tracks.durationUs)
        }
    }

    override suspend fun pause() {
        // PausePlaybackContinuation freezes the clock, pauses the audio output and publishes PAUSED.
        withContext(decoderDispatcher, PausePlaybackContinuation(this, null) as suspend CoroutineScope.() -> Unit)
    }

    override fun isReady(): Boolean = videoFormat != null

    // Nothing to wait for: the source is opened and probed inside the load call itself
    // (SourceLoader on the decoder thread), so no later step makes this engine ready.
    override suspend fun awaitReady() = Unit

    override suspend fun seekToPosition(positionMs: Long) {
        // SeekCoroutine turns the milliseconds into microseconds, seeks and publishes the status.
        withContext(decoderDispatcher, SeekCoroutine(positionMs, this, null) as suspend CoroutineScope.() -> Unit)
    }

    override suspend fun selectQuality(constraints: VideoConstraintsMessage) {
        val fmt = videoFormat ?: return
        val maxWidth = constraints.maxWidth
        val maxHeight = constraints.maxHeight
        val maxBitrate = constraints.maxBitrate
        // Throws only when a known constraint is exceeded. A null constraint, or no video stream,
        // always passes.
        val failed = maxWidth != null && fmt.width > maxWidth ||
            maxHeight != null && fmt.height > maxHeight ||
            maxBitrate != null && fmt.bitrate > maxBitrate
        if (!failed) return
        throw PlayerException(ErrorKind.UNSUPPORTED_QUALITY, null)
    }

    override suspend fun setPlaybackSpeed(speed: Double) {
        withContext(decoderDispatcher) {
            // The wall clock restarts from the current position, so the new speed applies from now.
            lastSeekPositionMs = getCurrentPositionMs()
            playStartNanos = System.nanoTime()
            playbackSpeed = speed
        }
    }

    override suspend fun setupOutput(state: RestorePoint, surface: VideoSurface) {
        attachSurface(surface)
        // The seek runs before play or pause, so the clock restarts from the restored position.
        seekToPosition(state.positionMs)
        setPlaybackSpeed(state.speed)
        setVolume(state.volume)
        if (state.playbackIntended) {
            play()
        } else {
            pause()
        }
    }

    suspend fun status(): TimelineMessage = withContext(decoderDispatcher) {
        buildTimeline()
    }

    override suspend fun handleEvent() {
        withContext(decoderDispatcher) {
            // Only restarts decoding if playback was running. A paused player stays idle until
            // play().
            if (playing) startDecodeLoop()
        }
    }
}
