// Stand-in for Media3's androidx.media3.common.util.ParsableBitArray: reads a byte array bit by bit, the top bit of
// each byte first.
package androidx.media3.common.util;

public final class ParsableBitArray {
    public byte[] data;
    // The next bit to read, counted from the top bit of data[0], and the number of bits there are.
    private int next;
    private final int end;

    public ParsableBitArray(byte[] data) {
        this.data = data;
        this.end = data.length * 8;
    }

    public int bitsLeft() { return end - next; }

    /**
     * setPosition and skipBits accept any position here. Media3 rejects one past the end.
     */
    public void setPosition(int position) { next = position; }

    public void skipBit() { next++; }

    public void skipBits(int numBits) { next += numBits; }

    public boolean readBit() {
        boolean set = ((data[next / 8] >> (7 - next % 8)) & 1) != 0;
        next++;
        return set;
    }

    /** The next numBits bits as an unsigned number, the first bit read the highest. */
    public int readBits(int numBits) {
        int value = 0;
        for (int i = 0; i < numBits; i++) value = (value << 1) | (readBit() ? 1 : 0);
        return value;
    }
}
