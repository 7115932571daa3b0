package app.playback

import java.io.EOFException
import java.io.InputStream
import java.io.OutputStream

/**
 * Stream helpers of the RTMP client and the AMF0 codec: big-endian reads that fail at end of
 * input, the two protocol failures, and big-endian writes.
 */
object ProtocolChecks {
    /** The peer sent something the protocol does not allow. */
    @JvmStatic
    fun fail(): Nothing = throw PlayerIOException(ErrorKind.INVALID_RESPONSE, false)

    /** A size or count is over one of the client's limits. */
    @JvmStatic
    fun limitExceeded(): Nothing = throw PlayerIOException(ErrorKind.RESOURCE_EXHAUSTED, false)

    /** One unsigned byte; the end of input throws instead of giving -1. */
    @JvmStatic
    fun readUInt8(stream: InputStream): Int {
        val value = stream.read()
        // InputStream.read gives 0 to 255 for a byte and -1 at end of input.
        if (value < 0) {
            throw EOFException()
        }
        return value
    }

    /** Four bytes, big-endian, as an unsigned value. */
    @JvmStatic
    fun readUInt32(stream: InputStream): Long =
        (readUInt8(stream).toLong() shl 24) or (readUInt8(stream).toLong() shl 16) or
                (readUInt8(stream).toLong() shl 8) or readUInt8(stream).toLong()

    /** Reads exactly length bytes into buffer at offset, or throws at the end of input. */
    @JvmStatic
    fun readFully(stream: InputStream, buffer: ByteArray, offset: Int, length: Int) {
        var done = 0
        while (done < length) {
            // A read may return fewer bytes than asked, so the loop runs until length bytes are
            // in; a length of 0 reads nothing.
            val count = stream.read(buffer, offset + done, length - done)
            if (count < 0) {
                throw EOFException()
            }
            done += count
        }
    }

    /** The low 24 bits of value, big-endian. */
    @JvmStatic
    fun writeUInt24(out: OutputStream, value: Int) {
        // Example: 0x123456 writes 0x12, 0x34, 0x56; any bits above the low 24 are dropped.
        out.write(value ushr 16 and 0xff)
        out.write(value ushr 8 and 0xff)
        out.write(value and 0xff)
    }

    /** The low 32 bits of value, big-endian. */
    @JvmStatic
    fun writeUInt32(out: OutputStream, value: Long) {
        // Example: 0x89ABCDEF writes 0x89, 0xAB, 0xCD, 0xEF; a Long lets values above
        // Int.MAX_VALUE be passed as positive.
        out.write((value ushr 24 and 0xff).toInt())
        out.write((value ushr 16 and 0xff).toInt())
        out.write((value ushr 8 and 0xff).toInt())
        out.write((value and 0xff).toInt())
    }
}
