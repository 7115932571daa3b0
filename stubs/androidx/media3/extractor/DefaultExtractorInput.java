// Stand-in for Media3's androidx.media3.extractor.DefaultExtractorInput: an ExtractorInput over a DataReader. Bytes
// that are peeked are kept in a buffer ahead of the read position until they are read or skipped.
package androidx.media3.extractor;

import androidx.media3.common.C;
import androidx.media3.common.DataReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Arrays;

public final class DefaultExtractorInput implements ExtractorInput {
    private final DataReader upstream;
    private final long length;
    private long position;
    // Bytes taken from upstream but not yet read: ahead[0, aheadLength); the peek cursor stands in it.
    private byte[] ahead = new byte[4096];
    private int aheadLength;
    private int peekPosition;
    private final byte[] discard = new byte[4096];

    public DefaultExtractorInput(DataReader dataReader, long position, long length) {
        this.upstream = dataReader;
        this.position = position;
        this.length = length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int taken = takeAhead(buffer, offset, length);
        return taken > 0 ? taken : readUpstream(buffer, offset, length);
    }

    @Override
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
        int done = takeAhead(target, offset, length);
        while (done < length) {
            int read = readUpstream(target, offset + done, length - done);
            if (read == C.RESULT_END_OF_INPUT) return endOfInput(done == 0 && allowEndOfInput);
            done += read;
        }
        return true;
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws IOException {
        readFully(target, offset, length, false);
    }

    @Override
    public int skip(int length) throws IOException {
        int taken = takeAhead(null, 0, length);
        return taken > 0 ? taken : readUpstream(discard, 0, Math.min(length, discard.length));
    }

    @Override
    public boolean skipFully(int length, boolean allowEndOfInput) throws IOException {
        int done = takeAhead(null, 0, length);
        while (done < length) {
            int read = readUpstream(discard, 0, Math.min(length - done, discard.length));
            if (read == C.RESULT_END_OF_INPUT) return endOfInput(done == 0 && allowEndOfInput);
            done += read;
        }
        return true;
    }

    @Override
    public void skipFully(int length) throws IOException {
        skipFully(length, false);
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
        if (!advancePeekPosition(length, allowEndOfInput)) return false;
        System.arraycopy(ahead, peekPosition - length, target, offset, length);
        return true;
    }

    @Override
    public void peekFully(byte[] target, int offset, int length) throws IOException {
        peekFully(target, offset, length, false);
    }

    /** Moves the peek cursor on by length bytes, fetching them from upstream where the buffer ends first. */
    @Override
    public boolean advancePeekPosition(int length, boolean allowEndOfInput) throws IOException {
        makeRoom(length);
        while (aheadLength < peekPosition + length) {
            int read = upstreamRead(ahead, aheadLength, peekPosition + length - aheadLength);
            if (read == C.RESULT_END_OF_INPUT) return endOfInput(aheadLength == peekPosition && allowEndOfInput);
            aheadLength += read;
        }
        peekPosition += length;
        return true;
    }

    @Override
    public void advancePeekPosition(int length) throws IOException {
        advancePeekPosition(length, false);
    }

    @Override public void resetPeekPosition() { peekPosition = 0; }
    @Override public long getPosition() { return position; }
    @Override public long getLength() { return length; }

    /** Reads (or, with a null target, drops) up to length buffered bytes; reading puts the peek cursor back to the start. */
    private int takeAhead(byte[] target, int offset, int length) {
        int taken = Math.min(length, aheadLength);
        if (taken == 0) return 0;
        if (target != null) System.arraycopy(ahead, 0, target, offset, taken);
        System.arraycopy(ahead, taken, ahead, 0, aheadLength - taken);
        aheadLength -= taken;
        peekPosition = 0;
        position += taken;
        return taken;
    }

    /** A read from upstream past the buffered bytes, counted in the position. */
    private int readUpstream(byte[] target, int offset, int length) throws IOException {
        int read = upstreamRead(target, offset, length);
        if (read != C.RESULT_END_OF_INPUT) position += read;
        return read;
    }

    private int upstreamRead(byte[] target, int offset, int length) throws IOException {
        if (Thread.interrupted()) throw new InterruptedIOException();
        return upstream.read(target, offset, length);
    }

    private void makeRoom(int length) {
        if (peekPosition + length > ahead.length) ahead = Arrays.copyOf(ahead, Math.max(peekPosition + length, 2 * ahead.length));
    }

    /** The end of input: allowed (false) only when nothing of the request was had; otherwise a truncated input. */
    private static boolean endOfInput(boolean allowed) throws EOFException {
        if (!allowed) throw new EOFException();
        return false;
    }
}
