package app.playback;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Ref;

/**
 * What the RTMP client knows of the audio and video tracks it rewrites into FLV: the sequence
 * headers, the NAL length size, and the newest timestamp per message type.
 */
public final class TrackState {
    /** FLV file header (signature, version 1, flags, header size 9) and PreviousTagSize0. */
    public static final byte[] FLV_TAG_HEADER = {'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0};

    /**
     * Keyed by message type; LinkedHashMap keeps the insertion order.
     */
    public final LinkedHashMap lastTimestamps = new LinkedHashMap();
    public byte[] videoConfig;
    public byte[] audioConfig;
    public boolean videoReady;
    public boolean audioReady;
    public int nalLengthSize;
    public boolean configSent;

    /**
     * Skips one parameter set of an AVC decoder configuration: a 16-bit big-endian length and
     * that many bytes. An empty set or one running past the end fails.
     */
    public static void skipParameterSet(Ref.IntRef offset, byte[] buffer) {
        // Example: bytes 00 04 at position 0 followed by four bytes move the offset to 6.
        int position = offset.element;
        // Fewer than two bytes left for the length counts as a failure, not as the end.
        if (position + 2 > buffer.length) {
            ProtocolChecks.fail();
        }
        int length = (buffer[position] & 0xff) << 8 | buffer[position + 1] & 0xff;
        if (length == 0 || length > buffer.length - position - 2) {
            ProtocolChecks.fail();
        }
        offset.element = position + 2 + length;
    }
}
