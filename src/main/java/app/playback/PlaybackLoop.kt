package app.playback

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.yield

/**
 * Reads packets from the player's demuxer and hands them to the audio and video sinks
 * until the stream ends or the loop is stopped.
 */
class PlaybackLoop(
    private val player: FfmpegPlayer,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val videoQueue = ArrayDeque<Packet>()
        var preroller: SourceBuffer? = null
        // The preroller is built only for software decoding; otherwise it stays null and every
        // preroller step is skipped.
        if (player.state == CodecSupport.SOFTWARE) {
            preroller =
                SourceBuffer(
                    RendererAction(player, 0),
                    RendererAction(player, 1),
                    SourceAction(player, 2),
                )
        }
        // Snapshot of the flush count; every send and wait below checks against it so work from
        // before a flush is abandoned.
        var handledFlush = player.flushCount
        try {
            while (scope.isActive && !player.released) {
                if (!player.playing) {
                    delay(10)
                    continue
                }
                // A changed flush count means a seek or flush happened since the last pass, so
                // packets queued before it are stale and are dropped.
                if (handledFlush != player.flushCount) {
                    videoQueue.clear()
                    preroller?.queue?.clear()
                    handledFlush = player.flushCount
                }
                val adec = player.audioDecoder
                // While the audio decoder has input ready it is serviced first, and demuxing
                // waits.
                if (adec != null && adec.sourceReady()) {
                    val consumed = adec.drain()
                    player.sendReadyPackets(videoQueue)
                    preroller?.let { player.markFirstFrame(it.position(player.currentPositionMs())) }
                    player.positionMs = player.currentPositionMs()
                    // Nothing consumed means the decoder is waiting on output, so back off briefly
                    // instead of spinning.
                    if (consumed == 0) delay(2) else yield()
                    continue
                }

                val pkt = player.videoDecoder.nextPacket()
                if (pkt == null) {
                    // End of input: push out the queued video, then wait for audio to play out.
                    while (videoQueue.isNotEmpty() && player.playing) {
                        if (!player.trySendPacket(videoQueue.first(), handledFlush)) break
                        videoQueue.removeFirst()
                    }
                    // A flush or release during the drain restarts the loop instead of reporting
                    // completion.
                    if (handledFlush != player.flushCount || player.released) {
                        continue
                    }
                    player.videoRenderer?.let { player.markFirstFrame(if (it.hasRenderedFrame()) 1 else 0) }
                    if (preroller != null) {
                        preroller.onEnd()
                        while (preroller.queue.size > 0 && player.playing) {
                            if (handledFlush != player.flushCount) break
                            player.dispatchDueFrames(preroller, handledFlush)
                        }
                    }
                    // Waits until the track has played every written frame, giving up on pause,
                    // release or a new flush.
                    while (player.playing && !player.released && handledFlush == player.flushCount) {
                        val decoder = player.audioDecoder ?: break
                        val track = decoder.audioTrack
                        if (track == null ||
                            (track.playbackHeadPosition.toLong() and 0xffffffffL) >= decoder.framesWritten
                        ) {
                            break
                        }
                        delay(2)
                    }
                    // Completion is reported only if nothing paused, released or flushed while
                    // waiting, and the loop then returns for good.
                    if (player.playing && !player.released && handledFlush == player.flushCount) {
                        player.playing = false
                        player.audioDecoder?.let {
                            it.started = false
                            it.audioTrack?.pause()
                        }
                        player.updateState(PlaybackState.COMPLETED, true)
                        return
                    }
                    continue
                }

                try {
                    when (pkt.streamIndex) {
                        player.selectedAudioId -> {
                            player.audioDecoder?.submit(pkt)
                            player.sendReadyPackets(videoQueue)
                            preroller?.let { player.markFirstFrame(it.position(player.currentPositionMs())) }
                        }

                        player.videoStream?.index -> {
                            if (preroller != null) {
                                // At 30 queued frames the preroller is drained before taking more,
                                // bounding memory; a flush stops the wait.
                                while (preroller.queue.size >= 30 && handledFlush == player.flushCount) {
                                    player.dispatchDueFrames(preroller, handledFlush)
                                }
                                if (handledFlush == player.flushCount && !player.released) {
                                    preroller.onPacket(pkt)
                                }
                                // Here the packet goes to the preroller, so the video queue is
                                // skipped.
                                continue
                            }
                            videoQueue.addLast(pkt)
                            player.sendReadyPackets(videoQueue)
                            // Past 30 packets the oldest is pushed directly; if that fails it
                            // stays queued for a later pass.
                            if (videoQueue.size > 30) {
                                val oldest = videoQueue.first()
                                if (player.trySendPacket(oldest, handledFlush)) {
                                    videoQueue.removeFirst()
                                }
                            }
                        }
                    }
                } finally {
                    // Each packet is released whichever branch ran, including on exceptions.
                    pkt.release()
                }
                player.positionMs = player.currentPositionMs()
                player.updateProgress(ProgressUpdate(player.position(), player.duration()))
                yield()
            }
        } catch (_: CancellationException) {
            // Cancellation simply ends the loop.
        } catch (t: Throwable) {
            player.handleError(t)
        }
    }
}
