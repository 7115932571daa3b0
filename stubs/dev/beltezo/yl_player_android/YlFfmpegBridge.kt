// Stand-in for the plugin's FFmpeg native bridge dev.beltezo.yl_player_android.YlFfmpegBridge (a
// Kotlin object of external functions over libyl_player_ffmpeg.so, which cannot be had here).
// It decodes nothing. It works on the bytes the engine hands it and reports what their headers
// tell: an audio packet's frame header (ADTS AAC, MPEG audio, AC-3, E-AC-3) gives the sample rate
// and channel count of the chunk, whose PCM is empty. No video frame is ever rendered, and no codec
// configuration is known beyond the packets. State is kept per native handle; the demuxer that
// opens a handle is not in the tree, so a handle's state starts with the first call that names it.
package dev.beltezo.yl_player_android

import java.util.concurrent.ConcurrentHashMap

object YlFfmpegBridge {
    private val sessions = ConcurrentHashMap<Long, Session>()

    private class Session {
        var audioStreamIndex = -1
        var videoStreamIndex = -1
        var pcm: ByteArray? = null
    }

    private fun session(handle: Long): Session {
        require(handle != 0L) { "No native session" }
        return sessions.getOrPut(handle) { Session() }
    }

    /** Selects the audio stream to decode in software; false for a stream index that can't be one. */
    fun nativeConfigureSoftwareAudio(handle: Long, streamIndex: Int): Boolean {
        val session = session(handle)
        synchronized(session) {
            if (streamIndex < 0) return false
            session.audioStreamIndex = streamIndex
            session.pcm = null
            return true
        }
    }

    /**
     * Takes one audio packet. Returns [sampleRate, channelCount, ptsUs] of the chunk it yields, whose
     * PCM nativeTakePcmData then hands out (here always empty: nothing is decoded), or null when the
     * packet yields no chunk: no audio stream configured, or no frame header it can read.
     */
    fun nativeDecodeSoftwareAudio(handle: Long, data: ByteArray, ptsUs: Long): LongArray? {
        val session = session(handle)
        synchronized(session) {
            if (session.audioStreamIndex < 0) return null
            val format = AudioHeader.read(data) ?: return null
            session.pcm = ByteArray(0)
            return longArrayOf(format.sampleRate.toLong(), format.channelCount.toLong(), ptsUs)
        }
    }

    /** The PCM of the last chunk, once; empty when there is none. */
    fun nativeTakePcmData(handle: Long): ByteArray {
        val session = session(handle)
        synchronized(session) {
            val pcm = session.pcm ?: ByteArray(0)
            session.pcm = null
            return pcm
        }
    }

    /** Renders the next decoded video frame; false, as no frame is ever decoded here. */
    fun nativeRenderSoftwareVideoFrame(handle: Long): Boolean {
        session(handle)
        return false
    }

    /** Drops what the decoders hold, as after a seek. */
    fun nativeFlush(handle: Long) {
        val session = session(handle)
        synchronized(session) {
            session.pcm = null
        }
    }

    /** Selects the video stream whose packets go to a hardware decoder; false for an impossible index. */
    fun nativeConfigureHardwareVideo(handle: Long, streamIndex: Int): Boolean {
        val session = session(handle)
        synchronized(session) {
            if (streamIndex < 0) return false
            session.videoStreamIndex = streamIndex
            return true
        }
    }

    /** The out-of-band codec configuration of the hardware video stream: none known, so empty. */
    fun nativeHardwareCodecConfig(handle: Long): ByteArray {
        val session = session(handle)
        synchronized(session) {
            check(session.videoStreamIndex >= 0) { "No hardware video stream configured" }
            return ByteArray(0)
        }
    }

    private class AudioFormat(val sampleRate: Int, val channelCount: Int)

    /** Reads the sample rate and channel count from the frame header at the start of a packet. */
    private object AudioHeader {
        private val ADTS_RATES = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)
        private val MPEG1_RATES = intArrayOf(44100, 48000, 32000)
        private val AC3_RATES = intArrayOf(48000, 44100, 32000)
        private val EAC3_REDUCED_RATES = intArrayOf(24000, 22050, 16000)
        // Full-bandwidth channels per audio coding mode (acmod 0 is two independent mono channels).
        private val AC3_CHANNELS = intArrayOf(2, 1, 2, 3, 3, 4, 4, 5)

        fun read(data: ByteArray): AudioFormat? {
            if (data.size < 4) return null
            val b0 = data[0].toInt() and 0xFF
            val b1 = data[1].toInt() and 0xFF
            if (b0 == 0xFF && (b1 and 0xF6) == 0xF0) return adts(data)
            if (b0 == 0xFF && (b1 and 0xE0) == 0xE0) return mpegAudio(data)
            if (b0 == 0x0B && b1 == 0x77) return ac3(data)
            return null
        }

        private fun adts(data: ByteArray): AudioFormat? {
            val b2 = data[2].toInt() and 0xFF
            val b3 = data[3].toInt() and 0xFF
            val rateIndex = (b2 shr 2) and 0x0F
            if (rateIndex >= ADTS_RATES.size) return null
            // Channel configuration 0 leaves the layout to the stream's config: unknown here.
            val channelConfig = ((b2 and 0x01) shl 2) or ((b3 shr 6) and 0x03)
            val channels = when (channelConfig) {
                0 -> return null
                7 -> 8
                else -> channelConfig
            }
            return AudioFormat(ADTS_RATES[rateIndex], channels)
        }

        private fun mpegAudio(data: ByteArray): AudioFormat? {
            val b1 = data[1].toInt() and 0xFF
            val b2 = data[2].toInt() and 0xFF
            val b3 = data[3].toInt() and 0xFF
            val version = (b1 shr 3) and 0x03
            val layer = (b1 shr 1) and 0x03
            val rateIndex = (b2 shr 2) and 0x03
            if (version == 1 || layer == 0 || rateIndex == 3) return null
            val rate = MPEG1_RATES[rateIndex]
            val sampleRate = when (version) {
                3 -> rate       // MPEG-1
                2 -> rate / 2   // MPEG-2
                else -> rate / 4 // MPEG-2.5
            }
            // Channel mode 3 is single channel.
            val channels = if (((b3 shr 6) and 0x03) == 3) 1 else 2
            return AudioFormat(sampleRate, channels)
        }

        private fun ac3(data: ByteArray): AudioFormat? {
            if (data.size < 8) return null
            val bits = BitReader(data, 2)
            val bsid = (data[5].toInt() and 0xFF) shr 3
            if (bsid <= 10) {
                // AC-3: crc1, fscod, frmsizecod, bsid, bsmod, then acmod and its mix levels.
                bits.skip(16)
                val fscod = bits.read(2)
                if (fscod == 3) return null
                bits.skip(6 + 5 + 3)
                val acmod = bits.read(3)
                if ((acmod and 0x01) != 0 && acmod != 1) bits.skip(2)
                if ((acmod and 0x04) != 0) bits.skip(2)
                if (acmod == 2) bits.skip(2)
                val lfe = bits.read(1)
                return AudioFormat(AC3_RATES[fscod], AC3_CHANNELS[acmod] + lfe)
            }
            if (bsid in 11..16) {
                // E-AC-3: strmtyp, substreamid, frmsiz, fscod (and fscod2 or numblkscod), acmod, lfeon.
                bits.skip(2 + 3 + 11)
                val fscod = bits.read(2)
                val sampleRate = if (fscod == 3) {
                    val fscod2 = bits.read(2)
                    if (fscod2 == 3) return null
                    EAC3_REDUCED_RATES[fscod2]
                } else {
                    bits.skip(2)
                    AC3_RATES[fscod]
                }
                val acmod = bits.read(3)
                val lfe = bits.read(1)
                return AudioFormat(sampleRate, AC3_CHANNELS[acmod] + lfe)
            }
            return null
        }
    }

    /** Reads bits most significant first from offset; past the end it reads zeros. */
    private class BitReader(private val data: ByteArray, offset: Int) {
        private var position = offset * 8

        fun skip(count: Int) {
            position += count
        }

        fun read(count: Int): Int {
            var value = 0
            repeat(count) {
                val byteIndex = position shr 3
                val bit = if (byteIndex < data.size) (data[byteIndex].toInt() shr (7 - (position and 7))) and 1 else 0
                value = (value shl 1) or bit
                position++
            }
            return value
        }
    }
}
