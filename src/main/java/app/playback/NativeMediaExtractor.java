package app.playback;

import dev.beltezo.yl_player_android.YlFfmpegBridge;
import dev.beltezo.yl_player_android.YlNativeByteSource;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A native demuxer session over a byte source: the handle the bridge calls take, the streams it
 * found, and the packets it reads. The session owns the byte source and closes it with itself.
 */
public final class NativeMediaExtractor implements AutoCloseable {
    public final long handle;
    public final YlNativeByteSource source;
    public final MediaTracks tracks;
    public boolean closed;

    public NativeMediaExtractor(long handle, YlNativeByteSource source, MediaTracks tracks) {
        this.handle = handle;
        this.source = source;
        this.tracks = tracks;
    }

    /**
     * Opens the source in the native demuxer and reads its stream table. On failure the byte
     * source is closed here, as nothing else holds it yet.
     */
    public static NativeMediaExtractor open(YlNativeByteSource source) throws IOException {
        YlFfmpegBridge bridge = YlFfmpegBridge.INSTANCE;
        long handle;
        try {
            // If nativeOpen throws there is no handle yet, so only the source is closed.
            handle = bridge.nativeOpen(source);
        } catch (Throwable t) {
            source.close();
            throw t;
        }
        try {
            int count = bridge.nativeStreamCount(handle);
            ArrayList<StreamInfo> streams = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                // [kind (0 video, 1 audio), width, height, sampleRate, channelCount, bitrate,
                // durationUs]; a codec the app has no name for leaves the stream out.
                long[] p = bridge.nativeStreamParams(handle, index);
                StreamCodec codec = codecOf(bridge.nativeStreamCodec(handle, index));
                if (codec == null) {
                    continue;
                }
                // Any kind other than 0 is taken as audio.
                StreamKind kind = p[0] == 0L ? StreamKind.VIDEO : StreamKind.AUDIO;
                // The stream keeps its native index even when earlier streams were skipped.
                streams.add(new StreamInfo(index, kind, codec, (int) p[1], (int) p[2], 0.0, 0, 0, (int) p[3],
                        (int) p[4], p[5], null, p[6], null, 0, 0, 0, 0, 0, 0, 0));
            }
            MediaTracks tracks = new MediaTracks(streams, bridge.nativeDurationUs(handle), bridge.nativeIsSeekable(handle));
            return new NativeMediaExtractor(handle, source, tracks);
        } catch (Throwable t) {
            // Once a handle exists, a failure closes the handle first and then the source.
            bridge.nativeClose(handle);
            source.close();
            throw t;
        }
    }

    private static StreamCodec codecOf(String name) {
        for (StreamCodec codec : StreamCodec.values()) {
            if (codec.name().equals(name)) {
                return codec;
            }
        }
        return null;
    }

    /** The next packet of any stream, or null at the end of the source. */
    public Packet readPacket() throws IOException {
        // [streamIndex, ptsUs, dtsUs, durationUs, keyFrame (1 or 0)]
        long[] info = new long[5];
        // The bridge fills info in place; a null payload marks the end of the source, and info is
        // then ignored.
        byte[] data = YlFfmpegBridge.INSTANCE.nativeReadPacket(handle, info);
        if (data == null) {
            return null;
        }
        return new Packet((int) info[0], data, info[1], info[2], info[3], info[4] != 0L);
    }

    @Override
    public void close() throws IOException {
        // A second close returns here and never frees the native handle twice.
        if (closed) {
            return;
        }
        // Set before the native calls, so a close that throws is not attempted again.
        closed = true;
        YlFfmpegBridge.INSTANCE.nativeClose(handle);
        source.close();
    }
}
