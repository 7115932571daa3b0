// Stand-in for the plugin's FFmpeg native bridge dev.beltezo.yl_player_android.YlFfmpegBridge (a
// Kotlin object of external functions over libyl_player_ffmpeg.so, which cannot be had here).
// It decodes nothing. It works on the bytes the engine hands it and reports what their headers
// tell: an audio packet's frame header (ADTS AAC, MPEG audio, AC-3, E-AC-3) gives the sample rate,
// channel count and length of the chunk, whose PCM is silence of that length. No video frame is
// ever rendered, and no codec configuration is known beyond the packets. State is kept per native handle; a handle's state
// starts with the first call that names it. As a demuxer it reads only what needs no container:
// an elementary ADTS AAC or MPEG-1/2 layer III stream (an ID3v2 tag before it is skipped), framed
// by the lengths its frame headers give. Any other source opens with no streams.
package dev.beltezo.yl_player_android

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object YlFfmpegBridge {
    private val sessions = ConcurrentHashMap<Long, Session>()
    private val demuxers = ConcurrentHashMap<Long, Demuxer>()
    private val nextHandle = AtomicLong(1L)

    /** Opens a demuxer on the source and reads its stream table; returns the new handle. */
    fun nativeOpen(source: YlNativeByteSource): Long {
        val demuxer = Demuxer(source)
        demuxer.probe()
        val handle = nextHandle.getAndIncrement()
        demuxers[handle] = demuxer
        return handle
    }

    fun nativeStreamCount(handle: Long): Int = if (demuxer(handle).codec != null) 1 else 0

    /** The codec's name (StreamCodec names) of a stream. */
    fun nativeStreamCodec(handle: Long, index: Int): String = checkNotNull(demuxer(handle).codec) { "No stream $index" }

    /** [kind (0 video, 1 audio), width, height, sampleRate, channelCount, bitrate, durationUs] of a stream. */
    fun nativeStreamParams(handle: Long, index: Int): LongArray {
        val d = demuxer(handle)
        check(d.codec != null && index == 0) { "No stream $index" }
        return longArrayOf(1L, 0L, 0L, d.sampleRate.toLong(), d.channelCount.toLong(), d.bitrate, -1L)
    }

    /** Unknown for an elementary stream read front to back: -1. */
    fun nativeDurationUs(handle: Long): Long {
        demuxer(handle)
        return -1L
    }

    fun nativeIsSeekable(handle: Long): Boolean {
        demuxer(handle)
        return false
    }

    /**
     * Reads the next packet into a new array and fills info with [streamIndex, ptsUs, dtsUs,
     * durationUs, keyFrame]; null at the end of the source.
     */
    fun nativeReadPacket(handle: Long, info: LongArray): ByteArray? = demuxer(handle).readFrame(info)

    fun nativeClose(handle: Long) {
        demuxers.remove(handle)
        sessions.remove(handle)
    }

    private fun demuxer(handle: Long): Demuxer = demuxers[handle] ?: throw IllegalStateException("No native session")

    /** Frames an elementary ADTS AAC or MPEG layer III stream read from the source. */
    private class Demuxer(private val source: YlNativeByteSource) {
        private var buffer = ByteArray(1 shl 16)
        private var start = 0
        private var end = 0
        private var eof = false
        var codec: String? = null
        var sampleRate = 0
        var channelCount = 0
        var bitrate = 0L
        private var samplesRead = 0L

        private fun fill(count: Int): Boolean {
            while (end - start < count && !eof) {
                if (start > 0) {
                    System.arraycopy(buffer, start, buffer, 0, end - start)
                    end -= start
                    start = 0
                }
                if (end == buffer.size) buffer = buffer.copyOf(buffer.size * 2)
                val n = source.read(buffer, end, buffer.size - end)
                if (n < 0) eof = true else end += n
            }
            return end - start >= count
        }

        fun probe() {
            // An ID3v2 tag: "ID3", version, flags, then a 28-bit syncsafe size.
            if (fill(10) && buffer[start] == 'I'.code.toByte() && buffer[start + 1] == 'D'.code.toByte() && buffer[start + 2] == '3'.code.toByte()) {
                var size = 0
                for (i in 6..9) size = (size shl 7) or (buffer[start + i].toInt() and 0x7F)
                size += 10
                if (!fill(size)) return
                start += size
            }
            if (!fill(7)) return
            val header = frameHeader() ?: return
            codec = header.codec
            sampleRate = header.sampleRate
            channelCount = header.channelCount
            bitrate = header.bitrate
        }

        private class FrameHeader(val codec: String, val sampleRate: Int, val channelCount: Int, val length: Int, val samples: Int, val bitrate: Long)

        private fun frameHeader(): FrameHeader? {
            val b = IntArray(7) { if (start + it < end) buffer[start + it].toInt() and 0xFF else 0 }
            val format = AudioHeader.read(buffer.copyOfRange(start, minOf(end, start + 8))) ?: return null
            if (b[0] == 0xFF && (b[1] and 0xF6) == 0xF0) {
                val length = ((b[3] and 0x03) shl 11) or (b[4] shl 3) or (b[5] shr 5)
                if (length < 7) return null
                return FrameHeader("AAC", format.sampleRate, format.channelCount, length, 1024, 0L)
            }
            if (b[0] == 0xFF && (b[1] and 0xE0) == 0xE0 && ((b[1] shr 1) and 0x03) == 1) {
                val mpeg1 = ((b[1] shr 3) and 0x03) == 3
                val kbps = (if (mpeg1) MPEG1_L3_KBPS else MPEG2_L3_KBPS)[(b[2] shr 4) and 0x0F]
                if (kbps <= 0) return null
                val padding = (b[2] shr 1) and 0x01
                val length = (if (mpeg1) 144 else 72) * kbps * 1000 / format.sampleRate + padding
                return FrameHeader("MP3", format.sampleRate, format.channelCount, length, if (mpeg1) 1152 else 576, kbps * 1000L)
            }
            return null
        }

        fun readFrame(info: LongArray): ByteArray? {
            val name = codec ?: return null
            if (!fill(7)) return null
            val header = frameHeader()
            if (header == null || header.codec != name) throw IOException("Lost frame sync in the $name stream")
            if (!fill(header.length)) return null
            val frame = buffer.copyOfRange(start, start + header.length)
            start += header.length
            val ptsUs = samplesRead * 1_000_000L / header.sampleRate
            samplesRead += header.samples
            info[0] = 0L
            info[1] = ptsUs
            info[2] = ptsUs
            info[3] = header.samples * 1_000_000L / header.sampleRate
            info[4] = 1L
            return frame
        }

        companion object {
            private val MPEG1_L3_KBPS = intArrayOf(0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, -1)
            private val MPEG2_L3_KBPS = intArrayOf(0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, -1)
        }
    }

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
     * PCM nativeTakePcmData then hands out (here silence of the frame's length: nothing is
     * decoded), or null when the packet yields no chunk: no audio stream configured, or no frame header it can read.
     */
    fun nativeDecodeSoftwareAudio(handle: Long, data: ByteArray, ptsUs: Long): LongArray? {
        val session = session(handle)
        synchronized(session) {
            if (session.audioStreamIndex < 0) return null
            val format = AudioHeader.read(data) ?: return null
            // 16-bit samples: samples x channels x 2 bytes.
            session.pcm = ByteArray(format.samples * format.channelCount * 2)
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

    private class AudioFormat(val sampleRate: Int, val channelCount: Int, val samples: Int)

    /** Reads the sample rate, channel count and samples per channel from the frame header at the start of a packet. */
    private object AudioHeader {
        private val ADTS_RATES = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)
        private val MPEG1_RATES = intArrayOf(44100, 48000, 32000)
        private val AC3_RATES = intArrayOf(48000, 44100, 32000)
        private val EAC3_REDUCED_RATES = intArrayOf(24000, 22050, 16000)
        private val EAC3_BLOCKS = intArrayOf(1, 2, 3, 6)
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
            // 1024 samples per raw data block; the header's last byte counts the blocks less one.
            val blocks = if (data.size > 6) (data[6].toInt() and 0x03) + 1 else 1
            return AudioFormat(ADTS_RATES[rateIndex], channels, 1024 * blocks)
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
            // Layer I has 384 samples a frame, layer II 1152, layer III 1152 (MPEG-1) or 576.
            val samples = when (layer) {
                3 -> 384
                2 -> 1152
                else -> if (version == 3) 1152 else 576
            }
            return AudioFormat(sampleRate, channels, samples)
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
                return AudioFormat(AC3_RATES[fscod], AC3_CHANNELS[acmod] + lfe, 1536)
            }
            if (bsid in 11..16) {
                // E-AC-3: strmtyp, substreamid, frmsiz, fscod (and fscod2 or numblkscod), acmod, lfeon.
                bits.skip(2 + 3 + 11)
                val fscod = bits.read(2)
                // 256 samples a block; numblkscod gives 1, 2, 3 or 6 blocks, and a reduced rate has 6.
                var blocks = 6
                val sampleRate = if (fscod == 3) {
                    val fscod2 = bits.read(2)
                    if (fscod2 == 3) return null
                    EAC3_REDUCED_RATES[fscod2]
                } else {
                    blocks = EAC3_BLOCKS[bits.read(2)]
                    AC3_RATES[fscod]
                }
                val acmod = bits.read(3)
                val lfe = bits.read(1)
                return AudioFormat(sampleRate, AC3_CHANNELS[acmod] + lfe, 256 * blocks)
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
