package app.playback

import android.os.SystemClock
import android.view.Surface
import app.android.protocol.AndroidDecoderPolicy
import app.android.protocol.AndroidDecoderType
import app.android.protocol.PlaybackStatus
import app.common.Resolver
import dev.beltezo.yl_player_android.YlFfmpegBridge

class SurfaceAttachTask(
    private val output: YlVideoOutput,
    private val player: AudioPlayer
) {
    suspend fun run() {
        val output = this.output
        val player = this.player
        val surface = player.surfaceFactory.create(output) as Surface
        player.videoOutput = output
        player.textureId = output.textureId()
        // Decoder type and name are reset first, so any path that fails before a hardware decoder
        // is chosen leaves UNKNOWN and null.
        player.decoderType = AndroidDecoderType.UNKNOWN
        player.decoderName = null
        val prepared = player.streamInfo
        if (prepared != null) {
            val prep = player.nativeSession()
            val hardware = player.codecSupport
            val hw = CodecSupport.HARDWARE
            val sw = CodecSupport.SOFTWARE
            if (hardware == hw) {
                val codecConfig = prepared.streamIndex
                val nativeBridge = YlFfmpegBridge
                // A new hardware decoder is built only if native configuration succeeds; otherwise
                // whatever hardwareDecoder already holds is used below.
                if (nativeBridge.nativeConfigureHardwareVideo(prep.nativeHandle, codecConfig)) {
                    // Any failure here, including a missing hardwareCodec, yields null and so
                    // leads to the fallback check rather than escaping.
                    val vd = try {
                        val factory = player.hardwareCodec ?: throw IllegalStateException("Required value was null.")
                        val hwConfig = nativeBridge.nativeHardwareCodecConfig(prep.nativeHandle)
                        VideoDecoder(prepared, surface, factory, hwConfig) { player.textureId }
                    } catch (e: Throwable) {
                        null
                    }
                    player.hardwareDecoder = vd
                }
                val hwDec = player.hardwareDecoder
                if (hwDec == null) {
                    // HARDWARE_REQUIRED forbids falling back, so a missing hardware decoder is
                    // fatal.
                    if (player.decoderPolicy == AndroidDecoderPolicy.HARDWARE_REQUIRED) {
                        throw AudioDecodeException(RtmpErrorCode.DECODER_UNAVAILABLE, null)
                    }
                    val decConf = player.decoderConfigFactory.value
                    val fallBack = Resolver(decConf::isAdmitted) { CodecSupport.SOFTWARE }
                    // Fallback is accepted only when the resolver admits the stream for SOFTWARE;
                    // any other answer fails the attach.
                    if (fallBack.resolve(prepared) != sw) {
                        throw AudioDecodeException(RtmpErrorCode.DECODER_UNAVAILABLE, null)
                    }
                    player.codecSupport = sw
                    player.hardwareCodec = null
                } else {
                    player.decoderType = AndroidDecoderType.HARDWARE
                    player.decoderName = hwDec.codec.getName()
                }
            }
            // Software decoding cannot be attached here: report the reason, if any, and fail.
            if (player.codecSupport == sw) {
                val selectedCodec = player.decoderConfigFactory.value
                val config = selectedCodec.rejection(prepared)
                if (config != null) {
                    selectedCodec.reporter.report(config)
                }
                throw AudioDecodeException(RtmpErrorCode.DECODER_UNAVAILABLE, null)
            }
        }
        finishSurfaceAttach(player, output)
    }

    private fun finishSurfaceAttach(player: AudioPlayer, output: YlVideoOutput) {
        // The start position is applied once per player; a value of zero or less skips the seek
        // but still marks it applied.
        if (!player.startPositionApplied) {
            val pos = player.startPosition
            if (pos > 0L) {
                AudioPlayer.seekTo(player, pos)
            }
            player.startPositionApplied = true
        }
        val prepared = player.streamInfo
        if (prepared != null) {
            val vw = prepared.width.toInt()
            val vh = prepared.height.toInt()
            // Buffer size is set only for a live output with positive dimensions; the width and
            // height are converted with toInt first.
            if (!output.released && vw > 0 && vh > 0) {
                output.textureEntry.surfaceTexture().setDefaultBufferSize(vw, vh)
            }
        }
        // elapsedRealtime is monotonic, so readyAt is unaffected by wall-clock changes.
        player.readyAt = SystemClock.elapsedRealtime()
        AudioPlayer.updateStatus(player, PlaybackStatus.READY, true)
        AudioPlayer.notifyListeners(player)
    }
}
