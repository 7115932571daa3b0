package common;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits an Annex-B buffer (H.264 codec config) into its NAL units. Each unit is returned led by a
 * four-byte start code 00 00 00 01 (a three-byte 00 00 01 is widened), so the NAL header is at
 * index 4, as VideoDecoder reads it.
 */
public final class NalSplitter {
    private NalSplitter() {
    }

    /**
     * Returns the units in order, or null when the buffer is malformed: it does not begin with a
     * start code, or a unit between two start codes (or after the last) is empty.
     */
    public static byte[][] split(byte[] annexB) {
        List<byte[]> units = new ArrayList<>();
        int payloadStart = -1;
        int i = 0;
        // i + 2 < length keeps the three-byte look-ahead in bounds; trailing bytes that cannot
        // start a code stay payload.
        while (i + 2 < annexB.length) {
            if (annexB[i] == 0 && annexB[i + 1] == 0 && annexB[i + 2] == 1) {
                // A zero byte just before 00 00 01 belongs to a four-byte start code.
                int codeStart = (i > 0 && annexB[i - 1] == 0) ? i - 1 : i;
                if (payloadStart < 0) {
                    // Any byte before the first start code makes the buffer malformed; 00 00 00 01
                    // also gives codeStart 0.
                    if (codeStart != 0) {
                        return null;
                    }
                } else if (!addUnit(units, annexB, payloadStart, codeStart)) {
                    return null;
                }
                payloadStart = i + 3;
                i += 3;
            } else {
                i++;
            }
        }
        // Empty input, input without a start code, and a start code at the very end all return
        // null.
        if (payloadStart < 0 || !addUnit(units, annexB, payloadStart, annexB.length)) {
            return null;
        }
        return units.toArray(new byte[0][]);
    }

    private static boolean addUnit(List<byte[]> units, byte[] src, int from, int to) {
        if (to <= from) {
            return false;
        }
        // Example: payload AA BB becomes 00 00 00 01 AA BB; bytes 0 to 2 stay zero from
        // allocation.
        byte[] unit = new byte[4 + (to - from)];
        unit[3] = 1;
        System.arraycopy(src, from, unit, 4, to - from);
        units.add(unit);
        return true;
    }
}
