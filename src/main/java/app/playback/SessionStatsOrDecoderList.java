package app.playback;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.SystemClock;
import app.android.protocol.Metrics;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A PlaybackSession's statistics collector or its decoder allow-list. Kind 24 is the collector:
 * {@link #metrics} the session's Metrics, {@link #openedAtOrRegistry} when the collector was
 * opened (elapsed realtime, for time to ready and to first frame), {@link #rebufferStartOrDecoders}
 * when the running rebuffer began, null while none runs. Built from a CodecList it is the
 * hardware-decoder allow-list described at that constructor.
 */
public final class SessionStatsOrDecoderList {
    public final int kind;
    public Object metrics;
    public Object openedAtOrRegistry;
    public Object rebufferStartOrDecoders;

    public SessionStatsOrDecoderList(int kind) {
        this.kind = kind;
        // All metrics start unmeasured (every mask bit set leaves its field null).
        this.metrics = new Metrics(null, null, null, null, 15);
        this.openedAtOrRegistry = SystemClock.elapsedRealtime();
    }

    /**
     * The hardware-decoder allow-list of a DRM PlaybackSession: {@link #openedAtOrRegistry} the
     * decoder registry (CodecList), {@link #rebufferStartOrDecoders} the allow-listed decoder
     * names: the device's video decoders that play protected content (FEATURE_SecurePlayback),
     * from its codec list.
     */
    public SessionStatsOrDecoderList(CodecList registry) {
        this.kind = 0;
        this.openedAtOrRegistry = registry;
        ConcurrentHashMap.KeySetView<String, Boolean> secure = ConcurrentHashMap.newKeySet();
        for (MediaCodecInfo codec : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            // Encoders contribute no types, so only decoders are considered.
            for (String type : codec.isEncoder() ? new String[0] : codec.getSupportedTypes()) {
                // A decoder qualifies when any of its video types supports secure playback. The
                // set holds names, so a codec with several such types appears once.
                if (type.startsWith("video/") && codec.getCapabilitiesForType(type).isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) {
                    secure.add(codec.getName());
                }
            }
        }
        this.rebufferStartOrDecoders = secure;
    }

    /** Ends the running rebuffer, if any, at realtime and adds its length to rebufferDurationMs. */
    public final void endRebuffer(long realtime) {
        // This is meaningful only on a collector, where the field holds a start time or null. On
        // an allow-list it holds the decoder set.
        Long startedAt = (Long) this.rebufferStartOrDecoders;
        if (startedAt == null) {
            return;
        }
        Metrics metrics = (Metrics) this.metrics;
        Long previous = metrics.rebufferDurationMs;
        long running = realtime - startedAt.longValue();
        // A start later than realtime adds 0, never a negative length. For example, a start at
        // 10000, realtime 12500 and a previous total of 1000 give 3500.
        long total = (previous != null ? previous.longValue() : 0L) + (running < 0L ? 0L : running);
        // Mask 8183 keeps every field but rebufferDurationMs.
        this.metrics = Metrics.copy(metrics, null, null, null, total, null, null, null, null, null, null, null, null, null, 8183);
        // This is cleared so that a second call without a new rebuffer start adds nothing.
        this.rebufferStartOrDecoders = null;
    }
}
