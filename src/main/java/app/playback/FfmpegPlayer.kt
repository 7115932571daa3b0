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
import app.android.protocol.PlaybackExtrasMessage
import app.android.protocol.PlaybackMode
import app.android.protocol.PlaybackStatus
import app.android.protocol.TimelineMessage
import app.android.protocol.TrackKind
import app.android.protocol.TrackMessage
import app.android.protocol.VideoConstraintsMessage
import app.android.protocol.VideoGeometryMessage
import app.stats.ChunkWriter
import kotlin.collections.copyOf
import app.video.FrameRenderer
import dev.beltezo.yl_player_android.YlFfmpegBridge
import app.playback.StreamInfo as YlNativeStreamInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.Executors

class FfmpegPlayer(
    internal val appContext: Context,
    private val identity: SessionIdentity,
    private val playbackConfig: AndroidSourceMessage,
    private val mediaItem: LoadOptionsMessage,
    playerOptions: AndroidPlayerOptionsMessage,
    dispatcher: CoroutineDispatcher,
    private val chunkWriter: ChunkWriter?,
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
    }

    private var eventSink: (suspend (PlayerEvent) -> Unit)? = null
    private var session: PlayerSession? = null
    private var videoFormat: StreamInfo? = null
    private var audioFormat: StreamInfo? = null
    private var codecSupport: CodecSupport = CodecSupport.UNSUPPORTED
    private var sessionId: String? = null
    private var decoderType: AndroidDecoderType = AndroidDecoderType.UNKNOWN
    private var streamUrl: String? = null
    private var audioDecoder: VideoDecoder? = null
    private var audioSink: FfmpegAudioSink? = null
    private var dataSource: VideoSurface? = null
    private var videoOutput: VideoOutputInfo? = null
    private var bufferJob: Job? = null
    private var errored = false

    @Volatile
    private var playing = false

    @Volatile
    internal var released = false

    private var playStartNanos = 0L
    private var firstFrameRendered = false
    private var firstFrameTimeMs = 0L
    private var loadStartedAtMs = 0L
    private var preparedAtMs = 0L
    private var flushCount = 0L
    private var seekPending = false

    private val videoDecoderFinder: (YlNativeStreamInfo) -> String? = VideoDecoderFinder::findVideoDecoder

    private val seekValidator: (PlayerSession, Long) -> Boolean = { _, _ -> true }

    private val audioStreamFilter: (StreamInfo) -> Boolean = { it.codec in supportedCodecs }

    private val lazyStateFlow = lazy { Unit }

    private val mainScope = CoroutineScope(SupervisorJob() + dispatcher)

    // Single thread that owns all native decoder calls.
    private val decoderDispatcher = Executors.newSingleThreadExecutor { r ->
        Thread(r, "ffmpeg-decoder").apply { priority = Thread.MAX_PRIORITY }
    }.asCoroutineDispatcher()
    private val decoderScope = CoroutineScope(SupervisorJob() + decoderDispatcher)

    private val decoderPolicy: AndroidDecoderPolicy = mediaItem.decoderPolicy ?: playerOptions.decoderPolicy

    // Positions are kept in microseconds; the start position arrives in milliseconds.
    private var startTimeMs: Long = mediaItem.startPositionMs?.let { it * 1000 } ?: 0L
    private var lastSeekPositionMs: Long = startTimeMs
    private var playbackSpeed = 1.0
    private var volume = 1.0
    private var selectedAudioId: Int = -1

    private fun decodeDuePackets(queue: ArrayDeque<Packet>) {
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

    private fun publishStatus(status: PlaybackStatus, buffering: Boolean) {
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
        val audioTracks = requireSession().mediaInfo.streams
            .filter { it.kind == StreamKind.AUDIO }
            .map { stream ->
                TrackMessage(
                    id = "ffmpeg-audio-${stream.index}",
                    kind = TrackKind.AUDIO,
                    language = stream.language,
                    codec = stream.codec.name.lowercase(Locale.ROOT),
                    bitrate = stream.bitrate.takeIf { it > 0L },
                    selected = stream.index == selectedAudioId,
                )
            }
        val videoTracks = video?.let {
            listOf(
                TrackMessage(
                    id = "ffmpeg-video-${it.index}",
                    kind = TrackKind.VIDEO,
                    codec = it.codec.name.lowercase(Locale.ROOT),
                    bitrate = it.bitrate.takeIf { bitrate -> bitrate > 0L },
                    width = it.width.toLong(),
                    height = it.height.toLong(),
                    selected = true,
                ),
            )
        } ?: emptyList()
        val snapshot = PlayerSnapshot(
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
            PlaybackExtrasMessage(),
        )
        emitEvent(StatusEvent(snapshot))
    }

    private fun startDecodeLoop() {
        val job = bufferJob
        // Only one decode loop runs at a time, so a repeated play() does not start a second
        // reader.
        if (job != null && job.isActive) return
        bufferJob = decoderScope.launch {
            try {
                while (isActive && !released) {
                    // A null packet ends the loop normally. The job then becomes inactive, so a
                    // later play() or resumeFromBackground() can start a new loop.
                    val packet = requireSession().readPacket() ?: break
                    // The current flushCount is captured per packet. If a seek happens while this
                    // packet waits, decodePacketWhenDue drops it.
                    decodePacketWhenDue(packet, flushCount)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                onError(e)
            }
        }
    }

    private fun onError(error: Throwable) {
        // Only the first error after load is reported. After that, or after dispose(), later
        // failures are ignored.
        if (released || errored) return
        errored = true
        playing = false
        bufferJob?.cancel()
        session?.cancelSignal?.cancel()
        // Errors that are not LeaseException are reported as PLATFORM_FAILURE.
        val code = (error as? AudioDecodeException)?.kind ?: RtmpErrorCode.PLATFORM_FAILURE
        emitEvent(FailureEvent(code, error))
    }

    private suspend fun renderFrameWhenDue(renderer: FrameRenderer, generation: Long) {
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

    private fun seekAndFlush(positionUs: Long) {
        if (!seekValidator(requireSession(), positionUs)) {
            throw AudioDecodeException(RtmpErrorCode.SEEK_FAILED, null)
        }
        flushDecoders(positionUs)
    }

    /**
     * Suspends until [ptsUs] is due on the playback clock.
     * Returns false when the player is released or flushed (generation changed) meanwhile.
     */
    private suspend fun waitUntilDue(ptsUs: Long, generation: Long): Boolean {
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
            sink.getPositionUs()?.let { return it }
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
    private fun emitEvent(event: PlayerEvent) {
        // Events are delivered on the main scope, so the sink never runs on the decoder thread.
        mainScope.launch { eventSink?.invoke(event) }
    }

    private fun markFirstFrame(renderedFrames: Int) {
        if (renderedFrames > 0 && !firstFrameRendered) {
            firstFrameRendered = true
            val now = SystemClock.elapsedRealtime()
            firstFrameTimeMs = now
            videoOutput?.let { emitEvent(FirstFrameEvent(it, now)) }
        }
    }

    private fun buildMetrics(): Metrics {
        val bytesRead = chunkWriter?.bytesWritten?.get()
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
        val dec = audioDecoder ?: return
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

    internal fun requireSession(): PlayerSession = checkNotNull(session)

    /** Flush decoders and sink after seek. */
    private fun flushDecoders(positionMs: Long) {
        audioDecoder?.seek(positionMs)
        audioSink?.resetToPosition(positionMs)
        val s = requireSession()
        YlFfmpegBridge.nativeFlush(s.handle)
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
        val durationUs = requireSession().mediaInfo.durationUs
        // A negative duration means unknown and is sent as null.
        val durationMs = durationUs.takeIf { it >= 0L }?.let { it / 1000 }
        val bufferedMs = getCurrentPositionMs().coerceAtLeast(0L) / 1000
        val seekable = requireSession().mediaInfo.seekable
        val live = playbackConfig.playbackMode == PlaybackMode.LIVE
        // For live sources, live is passed in both of the last two fields.
        return TimelineMessage(positionMs, durationMs, bufferedMs, seekable, live, live)
    }

    override suspend fun prepare() {
    }

    override fun dispose(): CompletableDeferred<Unit> {
        // Setting released first makes running waits and the decode loop exit even before the
        // cancel below runs.
        released = true
        session?.cancelSignal?.cancel()
        val done = CompletableDeferred<Unit>()
        // The job is cancelled on the decoder thread, so it is ordered after any decoder work
        // already queued there. The returned deferred completes once that has run.
        decoderScope.launch {
            bufferJob?.cancel()
            done.complete(Unit)
        }
        return done
    }

    override suspend fun attachSurface(surface: VideoSurface) {
        withContext(decoderDispatcher) {
            dataSource = surface
        }
    }

    override suspend fun stop() {
        session?.cancelSignal?.cancel()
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

    override suspend fun pauseForBackground() {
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
        withContext(decoderDispatcher) {
            playStartNanos = System.nanoTime()
            playing = true
            startDecodeLoop()
        }
    }

    override suspend fun selectVideoTrack(index: Int) {
    }

    override fun setEventSink(sink: suspend (PlayerEvent) -> Unit) {
        eventSink = sink
    }

    override suspend fun refreshStatus() {
        withContext(decoderDispatcher) {
            publishStatus(if (playing) PlaybackStatus.PLAYING else PlaybackStatus.PAUSED, false)
        }
    }

    override suspend fun seekToLiveEdge() {
        if (playbackConfig.playbackMode != PlaybackMode.LIVE) {
            // Jumping to the live edge is only allowed for live sources.
            throw AudioDecodeException(RtmpErrorCode.UNSUPPORTED_QUALITY, null)
        }
        withContext(decoderDispatcher) {
            // The seek target is the media duration in microseconds.
            seekAndFlush(requireSession().mediaInfo.durationUs)
        }
    }

    override suspend fun pause() {
        withContext(decoderDispatcher) {
            // Freezes the current position, so while paused the fallback clock returns this value.
            startTimeMs = getCurrentPositionMs()
            playing = false
        }
    }

    override fun hasVideo(): Boolean = videoFormat != null

    override suspend fun seekTo(positionMs: Long) {
        withContext(decoderDispatcher) {
            // Milliseconds from the caller become microseconds, the unit used by the clock and
            // flush.
            seekAndFlush(positionMs * 1000L)
        }
    }

    override suspend fun requestQualitySwitch(constraints: VideoConstraintsMessage) {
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
        throw AudioDecodeException(RtmpErrorCode.UNSUPPORTED_QUALITY, null)
    }

    override suspend fun setPlaybackSpeed(speed: Double) {
        withContext(decoderDispatcher) {
            playbackSpeed = speed
        }
    }

    override suspend fun restoreState(state: SavedPlaybackState, surface: VideoSurface) {
        attachSurface(surface)
        // The seek runs before play or pause, so the clock restarts from the restored position.
        seekTo(state.positionMs)
        setPlaybackSpeed(state.speed)
        setVolume(state.volume)
        if (state.playing) {
            play()
        } else {
            pause()
        }
    }

    override suspend fun status(): TimelineMessage = withContext(decoderDispatcher) {
        buildTimeline()
    }

    override suspend fun resumeFromBackground() {
        withContext(decoderDispatcher) {
            // Only restarts decoding if playback was running. A paused player stays idle until
            // play().
            if (playing) startDecodeLoop()
        }
    }
}
