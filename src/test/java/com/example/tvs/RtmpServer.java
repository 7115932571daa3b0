/*
 * Runs a minimal RTMP server on the loopback address for tests. An accept loop runs on a daemon
 * thread and starts each client's session on its own daemon thread. A session completes the
 * handshake and reassembles the client's chunked messages per chunk stream. It answers the AMF0
 * commands connect, createStream and play, and on play streams the FLV tags. Every outgoing
 * message goes through message(), which splits it into 128-byte chunks.
 */
package com.example.tvs;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A small RTMP server on this machine for the start's {@code rtmp PORT FILE} line: to each client it answers
 * connect, createStream and play (stream 1), then sends the FLV file's tags as RTMP messages.
 */
public final class RtmpServer {
    /**
     * Holds static methods only.
     */
    private RtmpServer() {
    }

    /** Serves on port (0: any free port) and returns the port. */
    public static int serve(int port, File flv) throws IOException {
        // Backlog 4, bound to loopback only, so only this machine can connect.
        ServerSocket server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                try {
                    // When accept fails, the loop goes back to accepting.
                    Socket socket = server.accept();
                    // each client on its own thread: a second connection (a seek to the live edge) opens while the first is open
                    daemon(() -> {
                        try (socket) {
                            // Reads the file anew for each client, so every connection gets the
                            // whole stream from its first tag. The try-with-resources closes the
                            // socket when the session ends by exception.
                            session(socket, Files.readAllBytes(flv.toPath()));
                        }
                        return null;
                    });
                } catch (IOException e) {
                    // wait for the next client
                }
            }
        });
        // With port 0 the system picks the port, and this returns the one actually bound.
        return server.getLocalPort();
    }

    /** Runs body on a daemon thread; an exception ends it (the test is over, or a socket went away). */
    public static void daemon(Callable<?> body) {
        // Any exception ends the thread silently.
        Thread thread = new Thread(() -> {
            try {
                body.call();
            } catch (Exception e) {
                // done
            }
        });
        // Daemon threads let the JVM exit while they block in accept or read.
        thread.setDaemon(true);
        thread.start();
    }

    private static void session(Socket socket, byte[] flv) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        OutputStream out = socket.getOutputStream();
        // handshake: C0 C1, then S0 S1 S2 (S2 echoes C1), then C2
        in.readUnsignedByte();
        byte[] c1 = new byte[1536];
        in.readFully(c1);
        out.write(3);
        out.write(new byte[1536]);
        out.write(c1);
        out.flush();
        in.readFully(new byte[1536]);
        // Starts at 128 bytes, until a Set Chunk Size message (type 1) from the client changes it.
        int chunkSize = 128;
        Map<Integer, int[]> headers = new HashMap<>(); // per chunk stream: length, type
        Map<Integer, ByteArrayOutputStream> messages = new HashMap<>();
        while (true) {
            int first = in.readUnsignedByte();
            // The top two bits are the header format and the low six the chunk stream id. Id 0
            // adds one byte plus 64, and id 1 adds two bytes, low byte first, plus 64; for
            // example, bytes 1, 0x10, 0x02 give 64 + 16 + 512 = 592.
            int fmt = first >> 6;
            int csid = first & 0x3f;
            if (csid == 0) csid = 64 + in.readUnsignedByte();
            else if (csid == 1) csid = 64 + in.readUnsignedByte() + 256 * in.readUnsignedByte();
            int[] header = headers.computeIfAbsent(csid, key -> new int[2]);
            // Format 0 carries timestamp, length, type and a 4-byte stream id, which is skipped.
            // Format 1 drops the stream id, format 2 carries only the timestamp, and format 3
            // nothing, so the length and type stored per chunk stream are reused.
            if (fmt <= 2) {
                // Three-byte big-endian value: a short shifted left 8 bits, ORed with one byte.
                int timestamp = in.readUnsignedShort() << 8 | in.readUnsignedByte();
                if (fmt <= 1) {
                    header[0] = in.readUnsignedShort() << 8 | in.readUnsignedByte();
                    header[1] = in.readUnsignedByte();
                }
                if (fmt == 0) in.readInt();
                if (timestamp == 0xffffff) in.readInt();
            }
            ByteArrayOutputStream message = messages.computeIfAbsent(csid, key -> new ByteArrayOutputStream());
            // Reads at most one chunk of what the message still lacks; a 300-byte message at chunk
            // size 128 arrives as 128, 128 and 44 bytes.
            byte[] part = new byte[Math.min(chunkSize, header[0] - message.size())];
            in.readFully(part);
            message.write(part);
            // An incomplete message waits for the next chunk on its chunk stream, and chunks of
            // other streams may arrive in between.
            if (message.size() < header[0]) continue;
            // Drops the buffer so the next message on this id starts empty, but keeps the header
            // for later format 2 and 3 chunks.
            messages.remove(csid);
            DataInputStream body = new DataInputStream(new ByteArrayInputStream(message.toByteArray()));
            // Type 1 sets the chunk size and type 20 is an AMF0 command; all other types are
            // ignored.
            if (header[1] == 1) {
                chunkSize = body.readInt();
            } else if (header[1] == 20) {
                // Skips the string marker; readUTF then takes a 2-byte length and the name. Then
                // comes the number marker and the transaction id.
                body.readUnsignedByte();
                String name = body.readUTF();
                body.readUnsignedByte();
                double transaction = body.readDouble();
                if (name.equals("connect")) {
                    // connect gets _result on message stream 0, echoing the transaction id, with a
                    // properties object and a status object.
                    command(out, 0, "_result", transaction, Map.of("fmsVer", "FMS/3,0,1,123"), status("NetConnection.Connect.Success"));
                } else if (name.equals("createStream")) {
                    // createStream answers with stream id 1 and a null command object.
                    command(out, 0, "_result", transaction, null, 1.0);
                } else if (name.equals("play")) {
                    // After onStatus, every tag is sent on this thread before the loop reads from
                    // the client again.
                    command(out, 1, "onStatus", 0.0, null, status("NetStream.Play.Start"));
                    sendTags(out, flv);
                }
            }
        }
    }

    private static Map<String, Object> status(String code) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("level", "status");
        status.put("code", code);
        return status;
    }

    /** The FLV file's audio, video and data tags, as messages on stream 1. */
    private static void sendTags(OutputStream out, byte[] flv) throws IOException {
        // FLV header bytes 5–8 hold the big-endian offset of the body; the 4-byte PreviousTagSize0
        // that follows it is skipped.
        int at = (flv[5] & 0xff) << 24 | (flv[6] & 0xff) << 16 | (flv[7] & 0xff) << 8 | flv[8] & 0xff;
        for (at += 4; at + 11 <= flv.length; ) {
            // The tag type sits in the low five bits, where 8 is audio. The timestamp is three
            // bytes plus an extension byte at offset 7 that supplies the high 8 bits.
            int type = flv[at] & 0x1f;
            int size = (flv[at + 1] & 0xff) << 16 | (flv[at + 2] & 0xff) << 8 | flv[at + 3] & 0xff;
            int timestamp = (flv[at + 7] & 0xff) << 24 | (flv[at + 4] & 0xff) << 16 | (flv[at + 5] & 0xff) << 8 | flv[at + 6] & 0xff;
            // A last tag cut short by the end of the file is sent with the bytes that remain.
            byte[] data = java.util.Arrays.copyOfRange(flv, at + 11, Math.min(flv.length, at + 11 + size));
            // Audio goes on chunk stream 4 and every other tag on 6, all on message stream 1 with
            // the FLV type as the message type.
            message(out, type == 8 ? 4 : 6, type, 1, timestamp, data);
            // Skips the 11-byte header, the data and the trailing 4-byte PreviousTagSize: a tag at
            // 13 with size 100 moves to 128.
            at += 11 + size + 4;
        }
    }

    /**
     * Commands go on chunk stream 3 as type 20 with timestamp 0.
     */
    private static void command(OutputStream out, int stream, Object... values) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream amf = new DataOutputStream(body);
        for (Object value : values) amf0(amf, value);
        message(out, 3, 20, stream, 0, body.toByteArray());
    }

    /**
     * Markers: 0 is a number, 2 a string with a 2-byte length, and 3 an object of name/value pairs
     * ended by 0, 0, 9. Anything else, including null and any non-Double number, is written as
     * null (5), so numbers must be passed as doubles.
     */
    private static void amf0(DataOutputStream amf, Object value) throws IOException {
        if (value instanceof Double) {
            amf.writeByte(0);
            amf.writeDouble((Double) value);
        } else if (value instanceof String) {
            amf.writeByte(2);
            amf.writeUTF((String) value);
        } else if (value instanceof Map) {
            amf.writeByte(3);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                amf.writeUTF((String) entry.getKey());
                amf0(amf, entry.getValue());
            }
            amf.write(new byte[] {0, 0, 9});
        } else {
            amf.writeByte(5);
        }
    }

    /** One message in chunks of 128 bytes: a type 0 header, then type 3 headers. */
    private static void message(OutputStream out, int csid, int type, int stream, int timestamp, byte[] body) throws IOException {
        // The whole message is built in memory and then written and flushed in one go.
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        // A format 0 basic header is the bare chunk stream id, so the id has to fit in 2–63.
        chunks.write(csid);
        // Timestamps of 0xffffff or more write 0xffffff in the header and the full value as 4
        // extended bytes after it. Length is 3 bytes big-endian, and the stream id is 4 bytes
        // little-endian.
        int shown = Math.min(timestamp, 0xffffff);
        chunks.write(new byte[] {(byte) (shown >> 16), (byte) (shown >> 8), (byte) shown,
                (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length, (byte) type,
                (byte) stream, (byte) (stream >> 8), (byte) (stream >> 16), (byte) (stream >> 24)});
        if (shown == 0xffffff) chunks.write(new byte[] {(byte) (timestamp >> 24), (byte) (timestamp >> 16), (byte) (timestamp >> 8), (byte) timestamp});
        for (int at = 0; at < body.length; at += 128) {
            // Each further chunk starts with 0xC0 | csid, format 3 with no message header.
            if (at > 0) chunks.write(0xc0 | csid);
            chunks.write(body, at, Math.min(128, body.length - at));
        }
        out.write(chunks.toByteArray());
        out.flush();
    }
}
