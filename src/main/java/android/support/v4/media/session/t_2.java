package android.support.v4.media.session;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.SystemClock;
import app.android.protocol.Metrics;
import app.playback.CodecList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * R8 merged holder (placed by R8 in this package; it is the app's own class). Kind 24 is
 * PlaybackSession's statistics collector: {@link #l} the session's Metrics, {@link #m} when the
 * collector was opened (elapsed realtime, for time to ready and to first frame), {@link #n} when
 * the running rebuffer began, null while none runs.
 */
public final class t_2 {
    public final int kind;
    public Object l;
    public Object m;
    public Object n;

    public t_2(int kind) {
        this.kind = kind;
        // All metrics start unmeasured (every mask bit set leaves its field null).
        this.l = new Metrics(null, null, null, null, 15);
        this.m = SystemClock.elapsedRealtime();
    }

    /**
     * The hardware-decoder allow-list of a DRM PlaybackSession: {@link #m} the decoder registry
     * (CodecList), {@link #n} the allow-listed decoder names: the device's video decoders that
     * play protected content (FEATURE_SecurePlayback), from its codec list.
     */
    public t_2(CodecList registry) {
        this.kind = 0;
        this.m = registry;
        ConcurrentHashMap.KeySetView<String, Boolean> secure = ConcurrentHashMap.newKeySet();
        for (MediaCodecInfo codec : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            for (String type : codec.isEncoder() ? new String[0] : codec.getSupportedTypes()) {
                if (type.startsWith("video/") && codec.getCapabilitiesForType(type).isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) {
                    secure.add(codec.getName());
                }
            }
        }
        this.n = secure;
    }

    /** Ends the running rebuffer, if any, at realtime and adds its length to rebufferDurationMs. */
    public final void F(long realtime) {
        Long startedAt = (Long) this.n;
        if (startedAt == null) {
            return;
        }
        Metrics metrics = (Metrics) this.l;
        Long previous = metrics.rebufferDurationMs;
        long running = realtime - startedAt.longValue();
        long total = (previous != null ? previous.longValue() : 0L) + (running < 0L ? 0L : running);
        // Mask 8183 keeps every field but rebufferDurationMs.
        this.l = Metrics.copy(metrics, null, null, null, total, null, null, null, null, null, null, null, null, null, 8183);
        this.n = null;
    }
}
