// Stand-in for Media3's androidx.media3.common.util.ParsableByteArray (big-endian reader over a byte array).
package androidx.media3.common.util;

import androidx.annotation.Nullable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ParsableByteArray {
    private byte[] data;
    private int position;
    private int limit;

    public ParsableByteArray() {
        data = Util.EMPTY_BYTE_ARRAY;
    }

    public ParsableByteArray(int limit) {
        this.data = new byte[limit];
        this.limit = limit;
    }

    public ParsableByteArray(byte[] data) {
        this.data = data;
        this.limit = data.length;
    }

    public ParsableByteArray(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
    }

    public void reset(int limit) {
        reset(capacity() < limit ? new byte[limit] : data, limit);
    }

    public void reset(byte[] data) {
        reset(data, data.length);
    }

    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    public int bytesLeft() { return limit - position; }
    public int limit() { return limit; }

    public int getPosition() { return position; }

    public void setPosition(int position) {
        if (position < 0 || position > limit) throw new IllegalArgumentException();
        this.position = position;
    }

    public byte[] getData() { return data; }
    public int capacity() { return data.length; }

    public void skipBytes(int bytes) { setPosition(position + bytes); }

    public void readBytes(ParsableBitArray bitArray, int length) {
        readBytes(bitArray.data, 0, length);
        bitArray.setPosition(0);
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }

    public int readUnsignedByte() { return data[position++] & 0xFF; }
    public int readUnsignedShort() { return (data[position++] & 0xFF) << 8 | (data[position++] & 0xFF); }
    public int readInt24() { return ((data[position++] & 0xFF) << 24) >> 8 | (data[position++] & 0xFF) << 8 | (data[position++] & 0xFF); }

    public long readUnsignedInt() {
        return (data[position++] & 0xFFL) << 24 | (data[position++] & 0xFFL) << 16 | (data[position++] & 0xFFL) << 8
                | (data[position++] & 0xFFL);
    }

    public int readInt() {
        return (data[position++] & 0xFF) << 24 | (data[position++] & 0xFF) << 16 | (data[position++] & 0xFF) << 8
                | (data[position++] & 0xFF);
    }

    public long readLong() {
        return (long) readInt() << 32 | (readInt() & 0xFFFFFFFFL);
    }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public String readString(int length) { return readString(length, StandardCharsets.UTF_8); }

    public String readString(int length, Charset charset) {
        String result = new String(data, position, length, charset);
        position += length;
        return result;
    }

    @Nullable
    public String readLine() {
        if (bytesLeft() == 0) return null;
        int lineLimit = position;
        while (lineLimit < limit && data[lineLimit] != '\n' && data[lineLimit] != '\r') lineLimit++;
        // A UTF-8 byte order mark at the start of the line stays in the returned string here,
        // while Media3 skips it.
        String line = new String(data, position, lineLimit - position, StandardCharsets.UTF_8);
        position = lineLimit;
        if (position < limit && data[position] == '\r') position++;
        if (position < limit && data[position] == '\n') position++;
        return line;
    }
}
