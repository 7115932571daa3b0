/*
 * Probes the first bytes of an input for a few container signatures and throws a ParserException
 * when one matches, so the error reaches whoever runs the sniff. It first peeks 12 bytes for the
 * RIFF/AVI and FLV checks, then resets the peek position and peeks again from the start for the
 * pack header checks. Input that is short, empty or matches nothing returns false.
 */
package app.playback;

import androidx.media3.extractor.PositionHolder;
import kotlin.collections.ArraysKt;
import java.io.EOFException;
import java.util.Arrays;
import java.util.Iterator;

import androidx.media3.common.ParserException;
import kotlin.ranges.RangesKt;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;

/** Sniff-only extractor: recognizes AVI, FLV (when allowed) and MPEG program stream headers and rejects
 * them with a ParserException. It can never be selected and never reads samples. */
public final class RoutingProbeExtractor implements Extractor {
    /**
     * When false, the FLV signature check is skipped, so such input falls through to the pack
     * header checks.
     */
    public final boolean allowVobHeader;

    public RoutingProbeExtractor(boolean allowVobHeader) { this.allowVobHeader = allowVobHeader; }

    @Override public void init(ExtractorOutput output) { throw new IllegalStateException("Owned routing probe cannot be selected"); }
    @Override public int read(ExtractorInput input, PositionHolder seekPosition) { throw new IllegalStateException("Owned routing probe cannot read samples"); }
    @Override public void seek(long position, long timeUs) {}
    @Override public void release() {}

    @Override public boolean sniff(ExtractorInput input) throws java.io.IOException {
        byte[] header = new byte[12];
        boolean sigs = false;
        try {
            // Lets the EOFException catch below compile.
            if (false) throw (EOFException) null;
            // peekFully with end of input allowed returns false when the input is already at its
            // end; a partial header throws EOFException, which is caught below and counts as no
            // match.
            if (((DefaultExtractorInput) input).peekFully(header, 0, 12, true)) {
                boolean aviRiff = Arrays.equals(ArraysKt.copyOfRange(header, 0, 4), "RIFF".getBytes(Charsets.UTF_8))
                        && Arrays.equals(ArraysKt.copyOfRange(header, 8, 12), "AVI ".getBytes(Charsets.UTF_8));
                boolean vobPack = allowVobHeader && header[0] == 'F' && header[1] == 'L' && header[2] == 'V'
                        && header[3] == 1 && (header[4] & 0xfa) == 0;
                sigs = aviRiff || vobPack;
            }
        } catch (EOFException ignored) {}
        ((DefaultExtractorInput) input).resetPeekPosition();
        // A matched RIFF/AVI or FLV signature skips the pack header checks and goes straight to
        // the throw.
        boolean psHeader = sigs;
        if (!psHeader) {
            byte[] ps = new byte[21];
            try {
                if (false) throw (EOFException) null;
                // The first four bytes must be the pack start code 00 00 01 BA; anything else, or
                // input that ends before 12 bytes, is not this container.
                if (!((DefaultExtractorInput) input).peekFully(ps, 0, 12, true)
                        || (ps[0] & 0xff) != 0 || (ps[1] & 0xff) != 0 || (ps[2] & 0xff) != 1 || (ps[3] & 0xff) != 0xba) return false;
                // Two pack header layouts are told apart by the bits of byte 4: the 12-byte layout
                // only checks its marker bits, while the other reads two more bytes before
                // checking its own markers.
                if ((ps[4] & 0xf1) == 0x21) { if ((ps[6] & 1) != 1 || (ps[8] & 1) != 1 || (ps[9] & 0x80) != 0x80 || (ps[11] & 1) != 1) return false; }
                else {
                    if (!((DefaultExtractorInput) input).peekFully(ps, 12, 2, true) || (ps[4] & 0xc4) != 0x44 || (ps[6] & 4) != 4 || (ps[8] & 4) != 4
                            || (ps[9] & 1) != 1 || (ps[12] & 3) != 3 || (ps[13] & 0xf8) != 0xf8) return false;
                    // The low three bits of byte 13 give 0 to 7 stuffing bytes, peeked into index
                    // 14 onward, and each must be 0xFF; the 21-byte array fits the largest case,
                    // 14 + 7.
                    int stuffingLength = ps[13] & 7;
                    if (!((DefaultExtractorInput) input).peekFully(ps, 14, stuffingLength, true)) return false;
                    IntRange stuffing = RangesKt.until(14, stuffingLength + 14);
                    Iterator iterator = stuffing.iterator();
                    while (((IntProgressionIterator) iterator).hasNext()) {
                        if ((ps[((IntProgressionIterator) iterator).nextInt()] & 0xff) != 0xff) return false;
                    }
                }
            } catch (EOFException ignored) { return false; }
        }
        // Reached only after a signature or a complete pack header has matched.
        throw ParserException.createForUnsupportedContainerFeature("Container requires the owned seek and video demux route.");
    }
}
