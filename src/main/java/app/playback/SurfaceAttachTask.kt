/*
 * Binds a video surface to an FFmpeg-backed player and picks its decoder. With a prepared video
 * format and hardware support, it asks the native bridge to configure hardware decoding and builds
 * a decoder on the surface. If that fails, the decoder policy and a software fallback check decide
 * which error is thrown. When codec support is software, the attach fails. Otherwise
 * finishSurfaceAttach seeks to the start time, sizes the texture buffer, stamps the prepare time,
 * publishes READY and calls ensureStarted.
 */
package app.playback

import android.os.SystemClock
import android.view.Surface
import app.android.protocol.AndroidDecoderPolicy
import app.android.protocol.AndroidDecoderType
import app.android.protocol.PlaybackStatus
import app.common.Resolver
import dev.beltezo.yl_player_android.YlFfmpegBridge

class SurfaceAttachTask(
    private val output: VideoSurface,
    private val player: FfmpegPlayer
) {
    suspend fun run() {
        val output = this.output
        val player = this.player
        val surface = output.getSurface() as Surface
        player.videoOutput = output
        // decoderType and streamUrl are reset here and are set again only when a hardware decoder
        // ends up attached.
        player.textureId = output.texture.id()
        player.decoderType = AndroidDecoderType.UNKNOWN
        player.streamUrl = null
        val prepared = player.videoFormat
        if (prepared != null) {
            val prep = player.requireSession()
            val hardware = player.codecSupport
            val hw = CodecSupport.HARDWARE
            val sw = CodecSupport.SOFTWARE
            if (hardware == hw) {
                val codecConfig = prepared.index
                val nativeBridge = YlFfmpegBridge
                // When native hardware configuration returns false, videoDecoder is not reassigned
                // and keeps whatever value it had.
                if (nativeBridge.nativeConfigureHardwareVideo(prep.handle, codecConfig)) {
                    val vd = try {
                        val factory = player.videoDecoderName ?: throw IllegalStateException("Required value was null.")
                        val hwConfig = nativeBridge.nativeHardwareCodecConfig(prep.handle)
                        VideoDecoder(prepared, surface, factory, hwConfig) { player.textureId }
                    } catch (e: Throwable) {
                        null
                    }
                    player.videoDecoder = vd
                }
                val hwDec = player.videoDecoder
                if (hwDec == null) {
                    // HARDWARE_REQUIRED forbids the software fallback, so a missing hardware
                    // decoder fails at once.
                    if (player.decoderPolicy == AndroidDecoderPolicy.HARDWARE_REQUIRED) {
                        throw PlayerException(ErrorKind.DECODER_UNAVAILABLE, null)
                    }
                    val decConf = player.lazyStateFlow.value
                    val fallBack = Resolver(decConf::isAdmitted) { CodecSupport.SOFTWARE }
                    if (fallBack.resolve(prepared) != sw) {
                        throw PlayerException(ErrorKind.DECODER_UNAVAILABLE, null)
                    }
                    player.codecSupport = sw
                    player.videoDecoderName = null
                } else {
                    player.decoderType = AndroidDecoderType.HARDWARE
                    player.streamUrl = hwDec.codec.getName()
                }
            }
            // Software decoding cannot be attached here: report the reason, if any, and fail.
            if (player.codecSupport == sw) {
                val selectedCodec = player.lazyStateFlow.value
                val config = selectedCodec.rejection(prepared)
                if (config != null) {
                    selectedCodec.reporter.report(config)
                }
                throw PlayerException(ErrorKind.DECODER_UNAVAILABLE, null)
            }
        }
        finishSurfaceAttach(player, output)
    }

    private fun finishSurfaceAttach(player: FfmpegPlayer, output: VideoSurface) {
        // The start position is applied once per player; a start time of zero or less skips the
        // seek but still marks it as applied.
        if (!player.startPositionApplied) {
            val pos = player.startTimeMs
            if (pos > 0L) {
                FfmpegPlayer.seekToPosition(player, pos)
            }
            player.startPositionApplied = true
        }
        val prepared = player.videoFormat
        if (prepared != null) {
            val vw = prepared.width.toInt()
            val vh = prepared.height.toInt()
            // The buffer size is set only on a live surface with positive dimensions; for example,
            // a 1920x1080 format sets a 1920x1080 default buffer.
            if (!output.released && vw > 0 && vh > 0) {
                output.texture.surfaceTexture().setDefaultBufferSize(vw, vh)
            }
        }
        player.preparedAtMs = SystemClock.elapsedRealtime()
        FfmpegPlayer.publishStatus(player, PlaybackStatus.READY, true)
        FfmpegPlayer.ensureStarted(player)
    }
}
