package app.playback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Opens an RTMP connection, run inside doAction right after the loader registered it: TCP connect
 * (TLS on top for rtmps), the C0/C1/C2 handshake, then the connect command; readMessage answers
 * with createStream and play, and the loop ends when the first keyframe switches the connection
 * to idle streaming. The connect timeout covers all of it.
 */
public final class RtmpHandshake implements Function0 {
    /**
     * C1, S1, C2 and S2 are 1536 bytes each; C0 and S0 are one byte.
     */
    private static final int HANDSHAKE_SIZE = 1536;

    public final RtmpConnection connection;

    public RtmpHandshake(RtmpConnection connection) {
        this.connection = connection;
    }

    @Override
    public final Object invoke() {
        try {
            RtmpConnection c = connection;
            RtmpAddress address = c.address;
            // Armed before connect, so one deadline covers the TCP connect, TLS, the handshake and
            // the connect command.
            c.armTimeout(TimeUnit.MILLISECONDS.toNanos(c.connectTimeoutMs));
            Socket socket = c.socket;
            // A timeout of 0 waits without limit on connect.
            socket.connect(new InetSocketAddress(address.host, address.port), (int) c.connectTimeoutMs);
            // Nagle is turned off so small command chunks go out at once.
            socket.setTcpNoDelay(true);
            c.checkAlive();
            InputStream in;
            OutputStream out;
            // The scheme match ignores case over the first 6 characters, so RTMPS: counts too.
            if (address.tcUrl.regionMatches(true, 0, "rtmps:", 0, 6)) {
                // Closing the plain socket, as close() does, also ends the TLS layer.
                SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                        .createSocket(socket, address.host, address.port, true);
                // The TLS handshake finishes before any RTMP byte is sent, so C0 is the first byte
                // inside TLS.
                tls.startHandshake();
                in = tls.getInputStream();
                out = tls.getOutputStream();
            } else {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            }
            // Every read from S0 onward goes through the counting stream.
            CountingInputStream input = new CountingInputStream(c, in);
            // C0 (version 3) and C1: time and zero, then random bytes.
            byte[] c1 = new byte[HANDSHAKE_SIZE];
            // 1536 - 8 = 1528 random bytes fill C1 from offset 8; bytes 0 to 7 stay as allocated.
            byte[] random = new byte[HANDSHAKE_SIZE - 8];
            new SecureRandom().nextBytes(random);
            System.arraycopy(random, 0, c1, 8, random.length);
            out.write(3);
            out.write(c1);
            out.flush();
            // S0 must be version 3; any other value fails as an invalid response.
            if (ProtocolChecks.readUInt8(input) != 3) {
                ProtocolChecks.fail();
            }
            byte[] s1 = new byte[HANDSHAKE_SIZE];
            // S1 must be read in full before C2 is sent, since C2 repeats it.
            ProtocolChecks.readFully(input, s1, 0, HANDSHAKE_SIZE);
            // C2 echoes S1; S2 is read and not checked.
            out.write(s1);
            out.flush();
            byte[] s2 = new byte[HANDSHAKE_SIZE];
            // S2 is read in full so the chunk reader starts at the first chunk.
            ProtocolChecks.readFully(input, s2, 0, HANDSHAKE_SIZE);
            c.checkAlive();
            // The reader and writer are set only after the handshake, so chunking never sees
            // handshake bytes.
            c.reader = new ChunkReader(input);
            // The ring buffer's byte count starts at 3073, the C0, C1 and C2 bytes sent above.
            c.flow = new RingBufferOutputStream(out, c::checkAlive);
            // Chunks go through the ring buffer, so each write is gated by checkAlive.
            c.writer = new RtmpChunkWriter(c.flow);
            Map command = new LinkedHashMap();
            command.put("app", address.app);
            command.put("flashVer", "LNX 9,0,124,2");
            command.put("tcUrl", address.tcUrl);
            command.put("fpad", false);
            command.put("capabilities", 15.0);
            // AAC audio and H.264 video only, the codecs the client accepts.
            command.put("audioCodecs", 1024.0);
            command.put("videoCodecs", 128.0);
            command.put("videoFunction", 1.0);
            command.put("objectEncoding", 0.0);
            // Transaction id 1.0, the id a connect command carries.
            c.sendCommand(0, "connect", 1.0, command);
            // Loops until idle; a failed read leaves the loop only by throwing.
            while (!c.idle) {
                c.readMessage();
            }
            return Unit.INSTANCE;
        } catch (Throwable e) {
            // Checked exceptions leave invoke unwrapped, since Function0.invoke declares none.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
