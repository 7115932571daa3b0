// Stand-in for Media3's androidx.media3.exoplayer.upstream.DefaultBandwidthMeter: a plain running average of
// network transfers, reported at the end of each transfer.
package androidx.media3.exoplayer.upstream;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    public static final long DEFAULT_INITIAL_BITRATE_ESTIMATE = 1_000_000;

    /** Builds bandwidth meters. */
    public static final class Builder {
        private long initialBitrateEstimate = DEFAULT_INITIAL_BITRATE_ESTIMATE;

        /**
         * The context is ignored; Media3 uses it to choose an initial estimate by network type and
         * country.
         */
        public Builder(Context context) {}

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter(initialBitrateEstimate);
        }
    }

    private final EventListener.EventDispatcher eventDispatcher = new EventListener.EventDispatcher();
    private long bitrateEstimate;
    private int streamCount;
    private long sampleStartTimeMs;
    private long sampleBytesTransferred;
    private long totalBytesTransferred;
    private long totalElapsedTimeMs;

    private DefaultBandwidthMeter(long initialBitrateEstimate) {
        this.bitrateEstimate = initialBitrateEstimate;
    }

    @Override public synchronized long getBitrateEstimate() { return bitrateEstimate; }
    @Override public TransferListener getTransferListener() { return this; }
    @Override public void addEventListener(Handler eventHandler, EventListener eventListener) { eventDispatcher.addListener(eventHandler, eventListener); }
    @Override public void removeEventListener(EventListener eventListener) { eventDispatcher.removeListener(eventListener); }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {}

    @Override
    public synchronized void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (!isNetwork) return;
        if (streamCount == 0) sampleStartTimeMs = SystemClock.elapsedRealtime();
        streamCount++;
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        if (isNetwork) sampleBytesTransferred += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {
        if (!isNetwork || streamCount == 0) return;
        long nowMs = SystemClock.elapsedRealtime();
        int sampleElapsedTimeMs = (int) (nowMs - sampleStartTimeMs);
        totalElapsedTimeMs += sampleElapsedTimeMs;
        totalBytesTransferred += sampleBytesTransferred;
        if (sampleElapsedTimeMs > 0 && totalElapsedTimeMs > 0) {
            // Media3 uses a weighted sliding median of per-sample rates; here it is total bytes
            // over total time, e.g. 2,000,000 bytes in 4,000 ms gives 4,000,000.
            bitrateEstimate = totalBytesTransferred * 8000 / totalElapsedTimeMs;
        }
        eventDispatcher.bandwidthSample(sampleElapsedTimeMs, sampleBytesTransferred, bitrateEstimate);
        if (--streamCount > 0) sampleStartTimeMs = nowMs;
        sampleBytesTransferred = 0;
    }
}
