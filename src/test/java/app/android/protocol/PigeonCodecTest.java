/*
 * Checks that messages come back equal after an encode and decode through the codec that
 * CodecOrMainThreadCheck(8).invoke() returns. It also checks how PigeonUtils wraps call results
 * and errors into reply lists. Every codec check goes through roundTrip over the codec field.
 */
package app.android.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.flutter.plugin.common.MessageCodec;

@RunWith(RobolectricTestRunner.class)
public class PigeonCodecTest {
    @SuppressWarnings("unchecked")
    private final MessageCodec<Object> codec = (MessageCodec<Object>) new CodecOrMainThreadCheck(8).invoke();

    private Object roundTrip(Object message) {
        ByteBuffer encoded = codec.encodeMessage(message);
        // The encoder leaves the buffer's position at its end; without rewind the decoder would
        // start there and find nothing to read.
        encoded.rewind();
        return codec.decodeMessage(encoded);
    }

    @Test
    public void nestedMessagesEnumsMapsAndNullFieldsSurvive() {
        // The request mixes enums, nested messages, maps of strings and booleans, null fields and
        // a 1L << 33 buffer size beyond int range.
        AndroidLoadRequest request = new AndroidLoadRequest("load-1",
                new AndroidSourceMessage(AndroidSourceKind.NETWORK, "http://localhost/live.mpd", PlaybackMode.LIVE, ContainerFormat.DASH,
                        new HttpRequestMessage(Map.of("Authorization", "token"), Map.of("cookies", true)), null, null),
                new LoadOptionsMessage(true, null, new BufferStrategy(BufferKind.BOUNDED, 1L << 33, null, 30_000L),
                        new VideoConstraintsMessage(1920L, null, 8_000_000L), AndroidDecoderPolicy.HARDWARE_PREFERRED));
        // the arguments of a Pigeon call travel as a list
        List<?> decoded = (List<?>) roundTrip(Arrays.asList(request, ContainerFormat.FLV, null));
        assertEquals(request, decoded.get(0));
        assertEquals(ContainerFormat.FLV, decoded.get(1));
        assertNull(decoded.get(2));
        AndroidLoadRequest back = (AndroidLoadRequest) decoded.get(0);
        // 1L << 33 is 8589934592, above Integer.MAX_VALUE, so this fails if the size comes back
        // narrowed.
        assertEquals(Long.valueOf(1L << 33), back.options.bufferStrategy.maxBytes);
        assertEquals("token", back.source.request.headers.get("Authorization"));
    }

    @Test
    public void byteArraysSurvive() {
        AndroidDrmExchangeId id = new AndroidDrmExchangeId(new AndroidProtectedSurfaceMessage(1L, 2L, 3L, "session"), "load-1", 4L, 5L, "exchange-1");
        // (byte) 0xff is -1, so a negative byte is carried as well as zero.
        byte[] license = {0, 1, (byte) 0xff, 42};
        AndroidDrmLicenseReply reply = (AndroidDrmLicenseReply) roundTrip(new AndroidDrmLicenseReply(id, license, null));
        assertEquals(id, reply.licenseId);
        assertArrayEquals(license, reply.response);
        assertNull(reply.failureCode);
    }

    @Test
    public void aFailingCallRepliesWithItsErrorList() {
        // A BridgeException becomes its code, message and details, in that order.
        assertEquals(Arrays.asList("INVALID_ARGUMENT", "bad volume", 2L),
                PigeonUtils.wrapError(new BridgeException("INVALID_ARGUMENT", "bad volume", 2L)));
        // Any other throwable gets its simple class name as code, its toString as message and a
        // cause-and-stack-trace text as details.
        List<Object> other = PigeonUtils.wrapError(new IllegalStateException("closed"));
        assertEquals("IllegalStateException", other.get(0));
        assertEquals("java.lang.IllegalStateException: closed", other.get(1));
        assertTrue(((String) other.get(2)).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: closed"));
        // A null result still replies with a one-element list.
        assertEquals(Arrays.asList((Object) null), PigeonUtils.wrapResult(null));
    }
}
