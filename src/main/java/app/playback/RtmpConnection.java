/*
 * Implements the client side of an RTMP playback connection: it reassembles chunked messages,
 * drives the connect, createStream and play command exchange, answers protocol control messages,
 * and turns AVC video and AAC audio into FLV tags. readMessage is called repeatedly and reads
 * chunks until one message completes. It returns null for control messages, commands and frames it
 * holds back, and returns an FLV tag only once the connection is idle. Before that point, sequence
 * headers are held until the first keyframe, which is queued in outgoing behind an FLV file header
 * and the headers before enterIdle runs. A deadline in deadlineNanos, enforced by checkAlive and
 * by a task on the shared SCHEDULER, bounds every step. Pausing freezes the remaining idle budget,
 * and doAction turns any failure into a PlayerIOException and releases the socket and buffers.
 */
package app.playback;

import kotlin.collections.ArrayDeque;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ResultKt;
import java.util.List;
import app.playback.ChunkReader;
import app.playback.RtmpChunkWriter;
import app.tls.AmfIo;
import app.playback.ProtocolChecks;
import app.playback.ConnectionTask;
import app.playback.NamedThreadFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RtmpConnection implements AutoCloseable {
    /**
     * Compared with the low nibble of a video message's first byte, which holds the codec id.
     */
    private static final int VIDEO_CODEC_AVC = 7;
    /**
     * Compared with the high nibble of an audio message's first byte, which holds the sound
     * format.
     */
    private static final int AUDIO_CODEC_AAC = 10;
    /**
     * Upper bound on the encoded size of one outgoing AMF command, 65536 bytes.
     */
    private static final int MAX_AMF_SIZE = 1 << 16;
    /**
     * Per-message size cap for audio (8) and video (9) messages, 4 MiB.
     */
    private static final int MAX_AUDIO_SIZE = 1 << 22;
    private static final int MAX_CHUNKED_BYTES = 1 << 23;
    private static final int MAX_CHUNK_STREAMS = 32;
    /**
     * Size cap for every other message type, and the largest chunk size accepted from the peer
     * (65536).
     */
    private static final int MAX_CHUNK_SIZE = 1 << 16;
    /**
     * Despite its name, this masks the low six bits of the basic header, which hold the chunk
     * stream id.
     */
    private static final int MESSAGE_TYPE_MASK = 0x3f;
    private static final int CHUNK_STREAM_HEADER_SIZE_SHIFT = 6;

    /**
     * One scheduler is shared by every connection, with a single core thread that runs all their
     * timeout tasks.
     */
    public static final ScheduledThreadPoolExecutor SCHEDULER = new ScheduledThreadPoolExecutor(
            1,
            new NamedThreadFactory(3)
    );

    static {
        // Cancelled timeout tasks leave the queue at once, so frequent re-arming does not pile up
        // dead entries.
        SCHEDULER.setRemoveOnCancelPolicy(true);
    }

    public final RtmpAddress address;
    public final TaskExecutor executor;
    public final long connectTimeoutMs;
    public final long idleTimeoutMs;
    public final Socket socket;
    public final ByteCounter byteCounter;
    public final TrackState tracks;
    /**
     * FLV byte arrays queued for output; readMessage fills it when the first keyframe arrives.
     */
    public final ArrayDeque outgoing;

    /**
     * Absolute System.nanoTime deadline checked by checkAlive; Long.MAX_VALUE means no deadline is
     * set.
     */
    public volatile long deadlineNanos;
    public volatile boolean closed;
    public volatile boolean timedOut;
    /**
     * Set by enterIdle once the first keyframe is queued; after that readMessage returns frames
     * directly and timeouts report ENCODING_UNSUPPORTED instead of TIMEOUT.
     */
    public volatile boolean idle;
    /**
     * Read and replaced only inside synchronized methods.
     */
    public ScheduledFuture timeoutTask;
    public ChunkReader reader;
    public RtmpChunkWriter writer;
    public RingBufferOutputStream flow;
    /**
     * Command progress: 0 awaits the connect result, 1 awaits the createStream result, 2 means
     * play has been sent, and 3 means NetStream.Play.Start has been seen.
     */
    public int stage;
    /**
     * Message stream id taken from the createStream result; it stays 0 until then.
     */
    public int streamId;
    /**
     * Compared with lastAcknowledgeSent when a window acknowledgement size arrives, to decide
     * whether an acknowledgement is due.
     */
    public long bytesReceived;
    public long lastAcknowledgeSent;
    public long acknowledgementWindow;
    /**
     * FLV tags of the latest sequence headers, held until the first keyframe and then queued ahead
     * of it.
     */
    public byte[] videoSequenceHeader;
    public byte[] audioSequenceHeader;
    public byte[] pendingData;
    public int pendingIndex;
    /**
     * These three fields decide whether the idle timer runs: it is armed only when the connection
     * is idle, the timeout has been requested, and playback is not paused.
     */
    public boolean paused;
    public boolean timeoutWanted;
    /**
     * Idle budget left in nanoseconds; it is refilled to the full idleTimeoutMs by enterIdle and
     * frozen by pauseTimeout.
     */
    public long remainingIdleNanos;

    /**
     * Starts with no deadline and a full idle budget of 15 s (15,000,000,000 ns); the connect
     * timeout is 10 s.
     */
    public RtmpConnection(RtmpAddress address, ByteCounter byteCounter) {
        this.address = address;
        this.executor = new TaskExecutor();
        connectTimeoutMs = 10000L;
        idleTimeoutMs = 15000L;
        socket = new Socket();
        this.byteCounter = byteCounter;
        deadlineNanos = Long.MAX_VALUE;
        tracks = new TrackState();
        outgoing = new ArrayDeque();
        remainingIdleNanos = TimeUnit.MILLISECONDS.toNanos(idleTimeoutMs);
    }

    /**
     * Enforces an exact body length; control messages with extra or missing bytes fail the
     * protocol check.
     */
    public static final void requireBodyLength(RtmpMessage message, int length) {
        if (message.data.length != length) {
            ProtocolChecks.fail();
        }
    }

    /**
     * checkAlive runs first, so a closed or expired connection throws instead of being re-armed.
     * The new deadline is stored before the task is scheduled, which lets checkAlive enforce it
     * even if the task runs late. For example, a delay of 15e9 puts the deadline 15 s from now.
     */
    public final synchronized void armTimeout(long delayNanos) {
        checkAlive();
        deadlineNanos = System.nanoTime() + delayNanos;
        Future task = timeoutTask;
        if (task != null) {
            // The previous task is cancelled without interrupting it, so only one timeout task is
            // pending at a time.
            task.cancel(false);
        }
        timeoutTask = SCHEDULER.schedule(new ConnectionTask(22, this), delayNanos, TimeUnit.NANOSECONDS);
    }

    /**
     * A closed connection reports LOAD_CANCELLED. A timed-out connection, or one past its
     * deadline, reports ENCODING_UNSUPPORTED while idle and TIMEOUT before that. It is not
     * synchronized and reads only volatile fields.
     */
    public final void checkAlive() {
        try {
            if (closed) {
                throw new PlayerIOException(ErrorKind.LOAD_CANCELLED, false);
            }
            if (timedOut || System.nanoTime() >= deadlineNanos) {
                throw new PlayerIOException(idle ? ErrorKind.ENCODING_UNSUPPORTED : ErrorKind.TIMEOUT, true);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * closed is set before the socket is closed, so a concurrent checkAlive reports cancellation
     * rather than a timeout.
     */
    @Override
    public final synchronized void close() {
        closed = true;
        closeSocket();
    }

    /**
     * Drops all buffered state: the ring buffer is replaced by an empty array, chunk reassembly
     * state and its byte total are cleared, and queued output and held headers are discarded.
     */
    public final void resetBuffers() {
        RingBufferOutputStream flow = this.flow;
        if (flow != null) {
            flow.buffer = new byte[0];
            flow.readPos = 0;
            flow.count = 0;
        }
        ChunkReader reader = this.reader;
        if (reader != null) {
            ((LinkedHashMap) reader.chunks).clear();
            reader.bufferedBytes = 0;
        }
        outgoing.clear();
        pendingData = null;
        videoSequenceHeader = null;
        audioSequenceHeader = null;
    }

    /**
     * Each argument is AMF-encoded in order and sent as one type 20 command with timestamp 0. The
     * 64 KiB cap is checked before sending. The second checkAlive surfaces a close or timeout that
     * happened during the write.
     */
    public final void sendCommand(int targetStreamId, Object... args) {
        checkAlive();
        RtmpChunkWriter writer = this.writer;
        Iterable iterable = ArraysKt.asIterable(args);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(baos);
        for (Object arg : iterable) {
            AmfIo.writeAmfValue(out, arg);
        }
        if (baos.size() > MAX_AMF_SIZE) {
            ProtocolChecks.limitExceeded();
        }
        RtmpChunkWriter.write(writer, new RtmpMessage(0L, baos.toByteArray(), 20, targetStreamId));
        checkAlive();
    }

    /**
     * The builder fills the body, which is sent with the given type on stream 0; unlike
     * sendCommand, no size cap is applied here.
     */
    public final void sendPayload(int type, Function1 builder) {
        checkAlive();
        RtmpChunkWriter writer = this.writer;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        builder.invoke(baos);
        RtmpChunkWriter.write(writer, new RtmpMessage(0L, baos.toByteArray(), type, 0));
        checkAlive();
    }

    /**
     * Runs a step and maps any failure to a PlayerIOException: out of memory becomes resource
     * exhausted, other non-codec errors are rethrown as the current liveness error or a timeout;
     * the socket and buffers are released before rethrowing.
     */
    public final Object doAction(Function0 block) {
        try {
            try {
                // checkAlive runs first, so a block is never started on a closed or expired
                // connection.
                checkAlive();
                return block.invoke();
            } catch (Throwable e) {
                PlayerIOException err;
                if (e instanceof OutOfMemoryError) {
                    err = new PlayerIOException(ErrorKind.RESOURCE_EXHAUSTED, false);
                } else if (e instanceof PlayerIOException) {
                    err = (PlayerIOException) e;
                } else {
                    try {
                        checkAlive();
                        // Reached only when checkAlive passes, so a generic failure on a live
                        // connection is still reported as retryable.
                        err = new PlayerIOException(idle ? ErrorKind.ENCODING_UNSUPPORTED : ErrorKind.TIMEOUT, true);
                    } catch (Throwable failure) {
                        if (!(failure instanceof PlayerIOException)) {
                            throw sneakyThrow(failure);
                        }
                        err = (PlayerIOException) failure;
                    }
                }
                // The socket is closed first, which also cancels the timeout task; the buffers are
                // reset after that.
                closeSocket();
                resetBuffers();
                throw err;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Clears the deadline so checkAlive cannot trip, marks the connection idle, and refills the
     * idle budget. It arms a fresh timer only if the timeout was requested and playback is not
     * paused. Each call restarts the full idleTimeoutMs window.
     */
    public final synchronized void enterIdle() {
        checkAlive();
        if (timeoutTask != null) {
            timeoutTask.cancel(false);
        }
        timeoutTask = null;
        deadlineNanos = Long.MAX_VALUE;
        idle = true;
        remainingIdleNanos = TimeUnit.MILLISECONDS.toNanos(idleTimeoutMs);
        if (timeoutWanted && !paused) {
            armTimeout(remainingIdleNanos);
        }
    }

    /**
     * Reads chunks, possibly from several interleaved chunk streams, until the stream named by the
     * latest chunk completes its message. It then acts on that message. The result is null unless
     * an FLV tag is ready to hand out while idle.
     */
    public final byte[] readMessage() {
        try {
            checkAlive();
            ChunkReader reader = this.reader;
            LinkedHashMap chunks = (LinkedHashMap) reader.chunks;
            CountingInputStream src = (CountingInputStream) reader.input;
            ChunkState s;
            byte[] buffer;
            do {
                // Basic header: format in the top two bits, chunk stream id in the low six.
                int header = ProtocolChecks.readUInt8(src);
                // The top two bits select the chunk header format, 0 to 3, which decides how many
                // header fields follow.
                int headerSizeSelector = header >>> CHUNK_STREAM_HEADER_SIZE_SHIFT;
                int chunkStreamId = header & MESSAGE_TYPE_MASK;
                if (chunkStreamId == 0) {
                    // An id byte of 0 means one extra byte plus 64, giving ids 64 to 319.
                    chunkStreamId = ProtocolChecks.readUInt8(src) + 64;
                } else if (chunkStreamId == 1) {
                    // An id byte of 1 means two extra bytes, low byte first, plus 64. For example,
                    // 0x10 then 0x02 gives 16 + 64 + 512 = 592.
                    chunkStreamId = ProtocolChecks.readUInt8(src) + 64 + (ProtocolChecks.readUInt8(src) << 8);
                }
                s = (ChunkState) chunks.get(chunkStreamId);
                // A chunk stream with no saved state must begin with a format 0 header, because
                // the other formats reuse earlier fields.
                if (s == null && headerSizeSelector != 0) {
                    ProtocolChecks.fail();
                }
                if (s == null) {
                    s = new ChunkState();
                    s.timestamp = 0L;
                    s.delta = 0L;
                    s.length = 0;
                    s.type = 0;
                    s.stream = 0;
                    s.extended = false;
                    s.extendedValue = 0L;
                    s.data = null;
                    s.received = 0;
                    // At most 32 chunk streams may keep state; the count is checked before the new
                    // entry is added.
                    if (chunks.size() >= MAX_CHUNK_STREAMS) {
                        ProtocolChecks.limitExceeded();
                    }
                    chunks.put(chunkStreamId, s);
                }
                // If a message is partly received on this stream, only a format 3 header may
                // continue it.
                boolean continuation = s.data != null;
                if (continuation && headerSizeSelector != 3) {
                    ProtocolChecks.fail();
                }
                // Formats 0 and 1 carry length and type; format 0 also carries the message stream
                // id.
                if (headerSizeSelector != 3) {
                    int timeValue = ProtocolChecks.readUInt8(src) << 16
                            | ProtocolChecks.readUInt8(src) << 8
                            | ProtocolChecks.readUInt8(src);
                    if (headerSizeSelector < 2) {
                        s.length = ProtocolChecks.readUInt8(src) << 16
                                | ProtocolChecks.readUInt8(src) << 8
                                | ProtocolChecks.readUInt8(src);
                        s.type = ProtocolChecks.readUInt8(src);
                    }
                    if (headerSizeSelector == 0) {
                        // The message stream id is read little-endian. A value with the top bit
                        // set turns negative as an int and is rejected.
                        s.stream = ProtocolChecks.readUInt8(src)
                                | ProtocolChecks.readUInt8(src) << 8
                                | ProtocolChecks.readUInt8(src) << 16
                                | ProtocolChecks.readUInt8(src) << 24;
                        if (s.stream < 0) {
                            ProtocolChecks.fail();
                        }
                    }
                    // A timestamp field of 0xffffff means a 4-byte extended timestamp follows the
                    // header.
                    s.extended = timeValue == 0xffffff;
                    long t = s.extended ? ProtocolChecks.readUInt32(src) : timeValue;
                    s.extendedValue = t;
                    s.delta = t;
                    // Format 0 carries an absolute timestamp, the others a delta.
                    s.timestamp = headerSizeSelector != 0 ? s.timestamp + t & 0xffffffffL : t;
                } else {
                    // When the stream last used an extended timestamp, a format 3 header must
                    // repeat the same 4-byte value.
                    if (s.extended && ProtocolChecks.readUInt32(src) != s.extendedValue) {
                        ProtocolChecks.fail();
                    }
                    // A format 3 header that starts a new message reuses the previous delta;
                    // continuation chunks leave the timestamp unchanged.
                    if (!continuation) {
                        s.timestamp = s.timestamp + s.delta & 0xffffffffL;
                    }
                }
                if (!continuation) {
                    // Only these message types are accepted; any other type fails.
                    if (!CollectionsKt.listOf(new Integer[]{1, 2, 3, 4, 5, 6, 8, 9, 18, 20}).contains(s.type)) {
                        ProtocolChecks.fail();
                    }
                    int limit = s.type != 8 && s.type != 9 ? MAX_CHUNK_SIZE : MAX_AUDIO_SIZE;
                    if (s.length > limit) {
                        ProtocolChecks.limitExceeded();
                    }
                    int used = reader.bufferedBytes;
                    // reader.bufferedBytes sums the buffers of all partly assembled messages across chunk
                    // streams, so interleaved streams cannot together exceed MAX_CHUNKED_BYTES (8
                    // MiB); the long cast keeps the sum from overflowing.
                    if ((long) used + s.length > MAX_CHUNKED_BYTES) {
                        ProtocolChecks.limitExceeded();
                    }
                    // The body buffer is allocated once at the full length, and its size is added
                    // to the shared total.
                    s.data = new byte[s.length];
                    reader.bufferedBytes = used + s.length;
                    s.received = 0;
                }
                buffer = s.data;
                if (buffer == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                // Each chunk carries at most chunkSize bytes, and the last chunk may carry fewer.
                // A 300-byte message with chunk size 128 arrives as 128, 128 and 44 bytes.
                int n = Math.min(reader.chunkSize, buffer.length - s.received);
                ProtocolChecks.readFully(src, buffer, s.received, n);
                s.received += n;
            } while (s.received != buffer.length);
            int type = s.type;
            int stream = s.stream;
            long timestamp = s.timestamp;
            RtmpMessage m = new RtmpMessage(timestamp, buffer, type, stream);
            // The finished message's bytes are released from reader.bufferedBytes before dispatch, so the
            // running total counts only incomplete messages.
            byte[] completed = s.data;
            // The state is reset so the next chunk on this stream starts a new message.
            if (completed != null) {
                reader.bufferedBytes -= completed.length;
            }
            s.data = null;
            s.received = 0;
            checkAlive();
            // Types 1 to 6 are protocol control messages, handled after this block; the higher
            // accepted types are commands, data and media.
            if (type > 6) {
                if (type == 20) {
                    // A command's first AMF value must be its name string and its second a numeric
                    // transaction id.
                    List amf = AmfIo.decodeAmf(buffer);
                    Object first = CollectionsKt.getOrNull(amf, 0);
                    String c = first instanceof String ? (String) first : null;
                    if (c == null) {
                        ProtocolChecks.fail();
                    }
                    Object second = CollectionsKt.getOrNull(amf, 1);
                    Double transactionId = second instanceof Double ? (Double) second : null;
                    if (transactionId == null) {
                        ProtocolChecks.fail();
                    }
                    double tr = transactionId;
                    switch (c) {
                        case "_error":
                            throw new PlayerIOException(ErrorKind.RTMP_STREAM_UNAVAILABLE, false);
                        case "_result": {
                            // The connect reply must carry transaction id 1, arrive in stage 0 on
                            // stream 0, and hold an info object at index 3 whose code is
                            // NetConnection.Connect.Success. createStream is then sent with
                            // transaction id 2.
                            if (stage == 0 && tr == 1.0 && stream == 0) {
                                Object info = CollectionsKt.getOrNull(amf, 3);
                                Map map = info instanceof Map ? (Map) info : null;
                                if (map == null) {
                                    ProtocolChecks.fail();
                                }
                                if (!"NetConnection.Connect.Success".equals(map.get("code"))) {
                                    throw new PlayerIOException(ErrorKind.RTMP_STREAM_UNAVAILABLE, false);
                                }
                                stage = 1;
                                sendCommand(0, "createStream", 2.0, null);
                                return null;
                            }
                            // Any other _result must be the createStream reply: stage 1,
                            // transaction id 2, stream 0.
                            if (stage != 1 || tr != 2.0 || stream != 0) {
                                ProtocolChecks.fail();
                            }
                            Object result = CollectionsKt.getOrNull(amf, 3);
                            Double resultId = result instanceof Double ? (Double) result : null;
                            if (resultId == null) {
                                ProtocolChecks.fail();
                            }
                            double r = resultId;
                            // The new stream id must be a whole number from 1 to
                            // Integer.MAX_VALUE; 1.0 passes, while 0.0 and 1.5 fail.
                            if (r < 1.0 || r > Integer.MAX_VALUE || r % 1 != 0.0) {
                                ProtocolChecks.fail();
                            }
                            streamId = (int) r;
                            stage = 2;
                            // A type 4 message is sent on stream 0 before play. Play goes on the
                            // new stream with transaction id 0, a null command object,
                            // address.playpath and -1.0.
                            sendPayload(4, new CallbackAdapter(7, this));
                            sendCommand(streamId, "play", 0.0, null, address.playpath, -1.0);
                            return null;
                        }
                        case "onStatus": {
                            // Status messages must carry transaction id 0, arrive on the playing
                            // stream, and come after play was sent.
                            if (tr != 0.0 || stream != streamId || stage < 2) {
                                ProtocolChecks.fail();
                            }
                            Object info = CollectionsKt.getOrNull(amf, 3);
                            Map status = info instanceof Map ? (Map) info : null;
                            if (status == null) {
                                ProtocolChecks.fail();
                            }
                            Object codeValue = status.get("code");
                            String code = codeValue instanceof String ? (String) codeValue : null;
                            if (code == null) {
                                ProtocolChecks.fail();
                            }
                            // NetStream.Play.Start moves the connection to stage 3, and three
                            // other codes are tolerated. Any other code fails, and so does any
                            // status whose level is "error".
                            switch (code) {
                                case "NetStream.Data.Start":
                                case "NetStream.Play.Reset":
                                case "NetStream.Play.PublishNotify":
                                    break;
                                case "NetStream.Play.Start":
                                    stage = 3;
                                    break;
                                default:
                                    throw new PlayerIOException(ErrorKind.RTMP_STREAM_UNAVAILABLE, false);
                            }
                            if ("error".equals(status.get("level"))) {
                                throw new PlayerIOException(ErrorKind.RTMP_STREAM_UNAVAILABLE, false);
                            }
                            return null;
                        }
                        case "onBWDone":
                            if (stream != 0) {
                                ProtocolChecks.fail();
                            }
                            return null;
                        // Unknown command names are protocol errors.
                        default:
                            ProtocolChecks.fail();
                            return null;
                    }
                }
                // Data and media messages must use the playing stream and arrive after play was
                // sent.
                if (stream != streamId || stage < 2) {
                    ProtocolChecks.fail();
                }
                if (type == 18) {
                    // The data message is decoded so malformed AMF fails, and then it is
                    // discarded.
                    AmfIo.decodeAmf(buffer);
                    return null;
                }
                // Media is accepted only after NetStream.Play.Start.
                if (stage != 3) {
                    ProtocolChecks.fail();
                }
                TrackState tracks = this.tracks;
                LinkedHashMap lastTimestamps = tracks.lastTimestamps;
                byte[] frame;
                build:
                {
                    if (CollectionsKt.listOf(new Integer[]{8, 9}).contains(type)) {
                        if (buffer.length == 0) {
                            ProtocolChecks.fail();
                        }
                        // A zero second byte marks a sequence header, the AVC decoder
                        // configuration or the AAC specific config.
                        boolean isSequence = buffer.length >= 2 && buffer[1] == 0;
                        Integer nalLengthSize;
                        if (type == 9) {
                            byte flags = buffer[0];
                            // The high bit of the first byte must be clear and the codec id must
                            // be AVC, otherwise the container is unsupported. The frame type in
                            // bits 4 to 6 must be 1 to 5.
                            if ((flags & 0x80) != 0 || (flags & 0xf) != VIDEO_CODEC_AVC) {
                                throw new PlayerIOException(ErrorKind.CONTAINER_UNSUPPORTED, false);
                            }
                            if (buffer.length < 5) {
                                ProtocolChecks.fail();
                            }
                            int frameType = 7 & flags >>> 4;
                            if (1 > frameType || frameType >= 6) {
                                ProtocolChecks.fail();
                            }
                            int packetType = buffer[1] & 0xff;
                            if (packetType == 0) {
                                // The configuration record starts after the 5-byte video header,
                                // and its version byte must be 1. The low two bits of byte 9 give
                                // the NAL length size minus one, so sizes 1, 2 and 4 are allowed.
                                if (buffer.length < 12 || buffer[5] != 1) {
                                    ProtocolChecks.fail();
                                }
                                int lengthSize = (buffer[9] & 3) + 1;
                                if (lengthSize == 3) {
                                    ProtocolChecks.fail();
                                }
                                // Walk the sequence and picture parameter sets of the decoder configuration.
                                Ref.IntRef offset = new Ref.IntRef();
                                offset.element = 11;
                                // Byte 10's low five bits count the sequence parameter sets, which
                                // start at offset 11. A count byte for picture parameter sets
                                // follows them, and both counts must be nonzero.
                                int count = buffer[10] & 0x1f;
                                if (count == 0) {
                                    ProtocolChecks.fail();
                                }
                                for (int i = 0; i < count; i++) {
                                    TrackState.skipParameterSet(offset, buffer);
                                }
                                int position = offset.element;
                                if (position >= buffer.length) {
                                    ProtocolChecks.fail();
                                }
                                offset.element = position + 1;
                                count = buffer[position] & 0xff;
                                if (count == 0) {
                                    ProtocolChecks.fail();
                                }
                                for (int i = 0; i < count; i++) {
                                    TrackState.skipParameterSet(offset, buffer);
                                }
                                nalLengthSize = lengthSize;
                            } else if (packetType == 1) {
                                // NAL data needs a prior configuration and room for at least one
                                // length prefix plus one byte after the 5-byte header.
                                if (!tracks.videoReady || buffer.length <= tracks.nalLengthSize + 5) {
                                    ProtocolChecks.fail();
                                }
                                int offset = 5;
                                // Each NAL unit must have a nonzero big-endian length that fits in
                                // what remains. With a 4-byte prefix of value 3, the offset moves
                                // from 5 to 9 to 12.
                                while (offset < buffer.length) {
                                    int lengthSize = tracks.nalLengthSize;
                                    if (buffer.length - offset < lengthSize) {
                                        ProtocolChecks.fail();
                                    }
                                    long length = 0L;
                                    for (int i = 0; i < lengthSize; i++) {
                                        length = length << 8 | buffer[offset] & 0xffL;
                                        offset++;
                                    }
                                    if (length == 0L || length > buffer.length - offset) {
                                        ProtocolChecks.fail();
                                    }
                                    offset += (int) length;
                                }
                                nalLengthSize = null;
                            } else {
                                // End of sequence produces no frame.
                                if (packetType != 2) {
                                    ProtocolChecks.fail();
                                }
                                frame = null;
                                break build;
                            }
                        } else {
                            // The sound format in the high nibble must be AAC.
                            if ((buffer[0] >>> 4 & 0xf) != AUDIO_CODEC_AAC) {
                                throw new PlayerIOException(ErrorKind.CONTAINER_UNSUPPORTED, false);
                            }
                            if (buffer.length < 3) {
                                ProtocolChecks.fail();
                            }
                            int packetType = buffer[1] & 0xff;
                            if (packetType == 0) {
                                if (buffer.length < 4) {
                                    ProtocolChecks.fail();
                                }
                                // The audio object type is the top five bits of the config's first
                                // byte; only the listed types are supported.
                                int objectType = buffer[2] >>> 3 & 0x1f;
                                if (!CollectionsKt.listOf(new Integer[]{1, 2, 3, 4, 5, 29}).contains(objectType)) {
                                    throw new PlayerIOException(ErrorKind.CONTAINER_UNSUPPORTED, false);
                                }
                            } else {
                                if (packetType != 1) {
                                    ProtocolChecks.fail();
                                }
                                // Raw AAC data is accepted only after an audio config has been
                                // seen.
                                if (!tracks.audioReady) {
                                    ProtocolChecks.fail();
                                }
                            }
                            nalLengthSize = null;
                        }
                        // A timestamp that moves back more than 2000 ms fails, and so does one
                        // that wraps from above 0xffff0000 to below 0x10000. With an old value of
                        // 10000, a new value of 7999 fails and 8000 passes.
                        Long oldTime = (Long) lastTimestamps.get(type);
                        if (oldTime != null
                                && (timestamp + 2000 < oldTime || oldTime > 0xffff0000L && timestamp < 0x10000L)) {
                            throw new PlayerIOException(ErrorKind.ENCODING_UNSUPPORTED, true);
                        }
                        if (isSequence) {
                            byte[] track = type == 9 ? tracks.videoConfig : tracks.audioConfig;
                            // Once the configuration has been sent, a new sequence header must
                            // match the stored one byte for byte. Before that, a later header
                            // simply replaces the earlier one.
                            if (tracks.configSent && (track == null || !Arrays.equals(track, buffer))) {
                                throw new PlayerIOException(ErrorKind.RTMP_TRACK_LAYOUT_CHANGED, false);
                            }
                            if (type == 9) {
                                tracks.videoConfig = buffer;
                                tracks.videoReady = true;
                                // For video, isSequence implies packet type 0, which is the path
                                // that sets nalLengthSize.
                                if (nalLengthSize == null) {
                                    throw new IllegalStateException("Required value was null.");
                                }
                                tracks.nalLengthSize = nalLengthSize.intValue();
                            } else {
                                tracks.audioConfig = buffer;
                                tracks.audioReady = true;
                            }
                        }
                        // The larger of the old and new timestamps is stored, so a small backward
                        // step does not lower the baseline.
                        lastTimestamps.put(type, Math.max(oldTime != null ? oldTime.longValue() : 0L, timestamp));
                        // FLV tag: header, payload, then the previous tag size.
                        ByteArrayOutputStream f = new ByteArrayOutputStream(buffer.length + 15);
                        f.write(type);
                        ProtocolChecks.writeUInt24(f, buffer.length);
                        ProtocolChecks.writeUInt24(f, (int) timestamp);
                        f.write((int) (timestamp >>> 24));
                        ProtocolChecks.writeUInt24(f, 0);
                        f.write(buffer);
                        ProtocolChecks.writeUInt32(f, buffer.length + 11);
                        frame = f.toByteArray();
                    } else {
                        frame = null;
                    }
                }
                if (frame == null) {
                    return null;
                }
                // Before idle, sequence headers are held, and frames before the first keyframe
                // with a known video header are dropped. That keyframe is queued behind a file
                // header and the held headers, and then enterIdle runs.
                if (!idle) {
                    if (m.type == 9 && m.data[1] == 0) {
                        videoSequenceHeader = frame;
                    }
                    if (m.type == 8 && m.data[1] == 0) {
                        audioSequenceHeader = frame;
                    }
                    if (m.type == 9
                            && m.data[1] == 1
                            && (m.data[0] >>> 4 & 0xf) == 1
                            && videoSequenceHeader != null) {
                        TrackState state = this.tracks;
                        if (!state.videoReady) {
                            ProtocolChecks.fail();
                        }
                        // Setting configSent makes any later sequence header subject to the
                        // byte-for-byte match above.
                        state.configSent = true;
                        byte[] fileHeader = Arrays.copyOf(TrackState.FLV_TAG_HEADER, 13);
                        // Byte 4 of the FLV file header holds the stream flags: 5 for audio and
                        // video, 1 for video only.
                        fileHeader[4] = (byte) (state.audioReady ? 5 : 1);
                        outgoing.addLast(fileHeader);
                        byte[] video = videoSequenceHeader;
                        if (video == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        outgoing.addLast(video);
                        byte[] audio = audioSequenceHeader;
                        if (audio != null) {
                            outgoing.addLast(audio);
                        }
                        outgoing.addLast(frame);
                        videoSequenceHeader = null;
                        audioSequenceHeader = null;
                        enterIdle();
                        return null;
                    }
                    return null;
                }
                // Once idle, each media data packet calls enterIdle, which restarts the full idle
                // timer; sequence headers do not.
                if (m.data[1] == 1) {
                    enterIdle();
                }
                return frame;
            }
            // Protocol control messages are accepted only on stream 0.
            if (stream != 0) {
                ProtocolChecks.fail();
            }
            ByteArrayInputStream in = new ByteArrayInputStream(buffer);
            switch (type) {
                case 1: {
                    requireBodyLength(m, 4);
                    long size = ProtocolChecks.readUInt32(in);
                    if (size > MAX_CHUNK_SIZE) {
                        ProtocolChecks.limitExceeded();
                    }
                    int chunkSize = (int) size;
                    // The new chunk size must be between 1 and 65536.
                    if (1 > chunkSize || chunkSize >= MAX_CHUNK_SIZE + 1) {
                        ProtocolChecks.limitExceeded();
                    }
                    reader.chunkSize = chunkSize;
                    return null;
                }
                case 2: {
                    requireBodyLength(m, 4);
                    long id = ProtocolChecks.readUInt32(in);
                    // The aborted chunk stream id must be between 2 and 65599, the range of ids a
                    // basic header can encode.
                    if (2L > id || id >= 65600L) {
                        ProtocolChecks.fail();
                    }
                    // An aborted partial message gives its bytes back to reader.bufferedBytes so the shared
                    // limit stays correct.
                    ChunkState aborted = (ChunkState) ((LinkedHashMap) reader.chunks).get((int) id);
                    if (aborted != null) {
                        byte[] data = aborted.data;
                        if (data != null) {
                            reader.bufferedBytes -= data.length;
                        }
                        aborted.data = null;
                        aborted.received = 0;
                    }
                    return null;
                }
                case 3: {
                    requireBodyLength(m, 4);
                    RingBufferOutputStream flow = this.flow;
                    // The peer reports a 32-bit count of bytes received. The delta is taken modulo
                    // 2^32 from lastWritten and may not exceed the bytes written but not yet
                    // acknowledged. For example, a low word of 0xfffffff0 and an ack of 0x10 give
                    // a delta of 0x20.
                    long ack = ProtocolChecks.readUInt32(in);
                    if (0L > ack || ack >= 4294967296L) {
                        ProtocolChecks.fail();
                    }
                    long acknowledged = flow.lastWritten;
                    long delta = ack - (acknowledged & 0xffffffffL) & 0xffffffffL;
                    if (delta > flow.bytesWritten - acknowledged) {
                        ProtocolChecks.fail();
                    }
                    flow.lastWritten = acknowledged + delta;
                    // flush runs after lastWritten has advanced, so it sees the updated
                    // acknowledgement.
                    flow.flush();
                    return null;
                }
                case 4: {
                    if (buffer.length < 2) {
                        ProtocolChecks.fail();
                    }
                    // The event type is a big-endian 16-bit value, and each event has a fixed body
                    // length.
                    int event = ProtocolChecks.readUInt8(in) << 8 | ProtocolChecks.readUInt8(in);
                    switch (event) {
                        case 0:
                        case 1:
                        case 2:
                        case 4: {
                            requireBodyLength(m, 6);
                            long id = ProtocolChecks.readUInt32(in);
                            int current = streamId;
                            // Once a stream id is known, these events must name it. Event 1 ends
                            // the connection with an error that is retryable only while idle.
                            if (current != 0 && id != current) {
                                ProtocolChecks.fail();
                            }
                            if (event == 1) {
                                boolean streaming = idle;
                                throw new PlayerIOException(
                                        streaming ? ErrorKind.ENCODING_UNSUPPORTED : ErrorKind.RTMP_STREAM_UNAVAILABLE,
                                        streaming);
                            }
                            return null;
                        }
                        case 3:
                            requireBodyLength(m, 10);
                            return null;
                        case 6: {
                            requireBodyLength(m, 6);
                            long ts = ProtocolChecks.readUInt32(in);
                            // The 4-byte timestamp from this event is handed to PingResponseWriter
                            // and sent back in a type 4 message.
                            sendPayload(4, new PingResponseWriter(ts));
                            return null;
                        }
                        case 7:
                            requireBodyLength(m, 6);
                            return null;
                        default:
                            ProtocolChecks.fail();
                            return null;
                    }
                }
                case 5: {
                    requireBodyLength(m, 4);
                    long size = ProtocolChecks.readUInt32(in);
                    // The size is stored before the zero check. An acknowledgement carrying the
                    // low 32 bits of bytesReceived is sent if at least one window has arrived
                    // since the last one.
                    acknowledgementWindow = size;
                    if (size == 0L) {
                        ProtocolChecks.fail();
                    }
                    long received = bytesReceived;
                    if (received - lastAcknowledgeSent >= size) {
                        lastAcknowledgeSent = received;
                        checkAlive();
                        RtmpChunkWriter writer = this.writer;
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        ProtocolChecks.writeUInt32(out, bytesReceived & 0xffffffffL);
                        RtmpChunkWriter.write(writer, new RtmpMessage(0L, out.toByteArray(), 3, 0));
                        checkAlive();
                    }
                    return null;
                }
                case 6: {
                    requireBodyLength(m, 5);
                    long size = ProtocolChecks.readUInt32(in);
                    int limitType = ProtocolChecks.readUInt8(in);
                    RingBufferOutputStream flow = this.flow;
                    // The size must be nonzero, and the limit type must be 0, 1 or 2.
                    if (1L > size || size >= 4294967296L || limitType < 0 || limitType >= 3) {
                        ProtocolChecks.fail();
                    }
                    Long newLimit;
                    update:
                    {
                        // Type 1 keeps the smaller of the old and new limits. Type 2 is ignored
                        // unless the current burst value is 0, and is then stored as 0. A window
                        // size reply goes out only if the limit changed; with an old limit of
                        // 2500000, a type 1 limit of 5000000 keeps 2500000 and sends nothing.
                        if (limitType != 0) {
                            if (limitType != 1) {
                                if (flow.burst != 0) {
                                    newLimit = null;
                                    break update;
                                }
                            } else {
                                Long previous = flow.deadline;
                                size = Math.min(previous != null ? previous.longValue() : size, size);
                            }
                        }
                        flow.burst = limitType == 2 ? 0 : limitType;
                        Long previous = flow.deadline;
                        boolean changed = previous == null || previous.longValue() != size;
                        flow.deadline = size;
                        newLimit = changed ? Long.valueOf(size) : null;
                    }
                    if (newLimit != null) {
                        long value = newLimit.longValue();
                        checkAlive();
                        RtmpChunkWriter writer = this.writer;
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        ProtocolChecks.writeUInt32(out, value);
                        RtmpChunkWriter.write(writer, new RtmpMessage(0L, out.toByteArray(), 5, 0));
                        checkAlive();
                    }
                    return null;
                }
                default:
                    return null;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Cancels any pending timeout and closes the socket, discarding any error from close. It does
     * not set closed.
     */
    public final synchronized void closeSocket() {
        if (timeoutTask != null) {
            timeoutTask.cancel(false);
        }
        timeoutTask = null;
        try {
            socket.close();
        } catch (Throwable e) {
            ResultKt.createFailure(e);
        }
    }

    /**
     * Records that the idle timeout is wanted. The timer is armed now only if already idle and not
     * paused; otherwise enterIdle or resuming arms it later.
     */
    public final synchronized void startTimeout() {
        timeoutWanted = true;
        if (idle && !paused) {
            armTimeout(remainingIdleNanos);
        }
    }

    /**
     * A repeated value does nothing, and so does a change while not idle, closed or timed out.
     * Pausing freezes the idle budget, and resuming re-arms it when the timeout is wanted.
     */
    public final synchronized void setPaused(boolean paused) {
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        if (idle && !closed && !timedOut) {
            if (paused) {
                pauseTimeout();
            } else if (timeoutWanted) {
                startTimeout();
            }
        }
    }

    /**
     * The remaining time is saved, clamped at zero, and the timer is cleared. With a deadline 4 s
     * away, 4e9 ns is kept and later re-armed. If the deadline has already passed, 0 is kept, so
     * resuming times out at once.
     */
    public final synchronized void pauseTimeout() {
        if (!idle) {
            return;
        }
        if (deadlineNanos != Long.MAX_VALUE) {
            long left = deadlineNanos - System.nanoTime();
            remainingIdleNanos = left < 0L ? 0L : left;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel(false);
        }
        timeoutTask = null;
        deadlineNanos = Long.MAX_VALUE;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so a checked exception passes through undeclared, and the
        // return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
