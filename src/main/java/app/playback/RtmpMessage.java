package app.playback;

import kotlin.jvm.internal.Intrinsics;

/** One RTMP message: timestamp, body, message type and message stream id. */
public final class RtmpMessage {
    public final long timestamp;
    public final byte[] data;
    /**
     * Types 1 to 6 are written on chunk stream 2, all others on 3.
     */
    public final int type;
    /**
     * Written little-endian in the format 0 chunk header.
     */
    public final int stream;

    public RtmpMessage(long timestamp, byte[] data, int type, int stream) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.timestamp = timestamp;
        this.data = data;
        this.type = type;
        this.stream = stream;
    }
}
