// Stand-in for Media3's androidx.media3.exoplayer.analytics.AnalyticsCollector.
package androidx.media3.exoplayer.analytics;

import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.exoplayer.video.VideoRendererEventListener;
import java.util.List;

public interface AnalyticsCollector extends Player.Listener, MediaSourceEventListener, BandwidthMeter.EventListener,
        DrmSessionEventListener, VideoRendererEventListener, AudioRendererEventListener {

    void addListener(AnalyticsListener listener);

    void removeListener(AnalyticsListener listener);

    void setPlayer(Player player, Looper looper);

    void release();

    void updateMediaPeriodQueueInfo(List<MediaSource.MediaPeriodId> queue, @Nullable MediaSource.MediaPeriodId readingPeriod);

    void notifySeekStarted();

    @Override
    default void onVideoSizeChanged(androidx.media3.common.VideoSize videoSize) {}
}
