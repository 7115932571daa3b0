/*
 * Runs playback as one coroutine loop. While the player is playing, the loop first drains pending
 * PCM from the audio sink. Otherwise it reads the next packet and routes it by stream index to
 * audio decoding, to a software frame renderer, or to a bounded video queue that is decoded when
 * due. A flush counter shared with the player marks flushes: when it moves, queued video and
 * pending timestamps are dropped and end-of-stream work is abandoned. At end of input it drains
 * video, waits for the audio track to play out, then publishes completion.
 */
package app.playback

import app.android.protocol.PlaybackStatus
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
        // Created only for software codec support; when it is null, video packets take the queue
        // path instead and first-frame marking from its position is skipped.
        var preroller: FrameRenderer? = null
        if (player.codecSupport == CodecSupport.SOFTWARE) {
            preroller =
                FrameRenderer(
                    RendererAction(player, 0),
                    RendererAction(player, 1),
                    SourceAction(player, 2),
                )
        }
        // Snapshot of the player's flush counter; any later mismatch means a flush happened, so
        // work prepared before it is discarded.
        var handledFlush = player.flushCount
        try {
            while (scope.isActive && !player.released) {
                if (!player.playing) {
                    // While paused, the loop polls every 10 ms, so a release or cancellation is
                    // noticed within one poll.
                    delay(10)
                    continue
                }
                if (handledFlush != player.flushCount) {
                    videoQueue.clear()
                    preroller?.pendingTimestamps?.clear()
                    handledFlush = player.flushCount
                }
                val adec = player.audioSink
                // Pending PCM takes priority, so no new packet is demuxed until the sink has
                // accepted its buffered audio.
                if (adec != null && adec.hasPendingPcm()) {
                    val consumed = adec.writePcm()
                    player.decodeDuePackets(videoQueue)
                    preroller?.let { player.markFirstFrame(it.position(player.getCurrentPositionMs())) }
                    player.lastPositionUs = player.getCurrentPositionMs()
                    // Sleeps 2 ms when the sink took nothing, to avoid spinning; otherwise it only
                    // yields.
                    if (consumed == 0) delay(2) else yield()
                    continue
                }

                val pkt = player.requireSession().readPacket()
                if (pkt == null) {
                    // End of input: push out the queued video, then wait for audio to play out.
                    while (videoQueue.isNotEmpty() && player.playing) {
                        // Stops draining when decodePacketWhenDue returns false, which leaves that
                        // packet queued.
                        if (!player.decodePacketWhenDue(videoQueue.first(), handledFlush)) break
                        videoQueue.removeFirst()
                    }
                    // A flush or release during draining restarts the loop instead of completing
                    // playback.
                    if (handledFlush != player.flushCount || player.released) {
                        continue
                    }
                    player.videoDecoder?.let { player.markFirstFrame(if (it.outputSeen) 1 else 0) }
                    if (preroller != null) {
                        preroller.onEnd()
                        while (preroller.pendingTimestamps.size > 0 && player.playing) {
                            if (handledFlush != player.flushCount) break
                            player.renderFrameWhenDue(preroller, handledFlush)
                        }
                    }
                    while (player.playing && !player.released && handledFlush == player.flushCount) {
                        val decoder = player.audioSink ?: break
                        val track = decoder.track
                        // playbackHeadPosition is an Int; masking with 0xffffffffL reads it as
                        // unsigned 32-bit, so -1 becomes 4294967295. Waiting ends once the head
                        // reaches playedFrames or there is no track.
                        if (track == null ||
                            (track.playbackHeadPosition.toLong() and 0xffffffffL) >= decoder.playedFrames
                        ) {
                            break
                        }
                        delay(2)
                    }
                    // Completes only if nothing changed while waiting: it pauses the sink and
                    // track, publishes COMPLETED and returns.
                    if (player.playing && !player.released && handledFlush == player.flushCount) {
                        player.playing = false
                        player.audioSink?.let {
                            it.playing = false
                            it.track?.pause()
                        }
                        player.publishStatus(PlaybackStatus.COMPLETED, true)
                        return
                    }
                    continue
                }

                try {
                    when (pkt.streamIndex) {
                        player.selectedAudioId -> {
                            player.audioSink?.decodeNextChunk(pkt)
                            player.decodeDuePackets(videoQueue)
                            preroller?.let { player.markFirstFrame(it.position(player.getCurrentPositionMs())) }
                        }

                        player.videoFormat?.index -> {
                            if (preroller != null) {
                                // Caps pending frames at 30 by rendering due frames first, which
                                // holds back further demuxing until frames are rendered.
                                while (preroller.pendingTimestamps.size >= 30 && handledFlush == player.flushCount) {
                                    player.renderFrameWhenDue(preroller, handledFlush)
                                }
                                if (handledFlush == player.flushCount && !player.released) {
                                    preroller.onPacket(pkt)
                                }
                                // The finally still runs on this continue, but the progress update
                                // after the try is skipped.
                                continue
                            }
                            videoQueue.addLast(pkt)
                            player.decodeDuePackets(videoQueue)
                            // With more than 30 queued, the oldest packet is tried, and it is
                            // removed only if decoding reports success.
                            if (videoQueue.size > 30) {
                                val oldest = videoQueue.first()
                                if (player.decodePacketWhenDue(oldest, handledFlush)) {
                                    videoQueue.removeFirst()
                                }
                            }
                        }
                    }
                } finally {
                    // Runs on every exit from routing, including the continue and thrown
                    // exceptions.
                    pkt.close()
                }
                player.lastPositionUs = player.getCurrentPositionMs()
                player.emitProgress()
                yield()
            }
        } catch (_: CancellationException) {
            // Cancellation simply ends the loop.
        } catch (t: Throwable) {
            // Any non-cancellation failure is reported to the player and ends the loop.
            player.onError(t)
        }
    }
}
