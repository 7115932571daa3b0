// Stand-in for Media3's androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector: turns player, source,
// renderer, bandwidth and DRM events into AnalyticsListener calls with their EventTime.
package androidx.media3.exoplayer.analytics;

import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;

public class DefaultAnalyticsCollector implements AnalyticsCollector {
    private final Clock clock;
    private final CopyOnWriteArraySet<AnalyticsListener> listeners = new CopyOnWriteArraySet<>();
    @Nullable private Player player;
    @Nullable private MediaSource.MediaPeriodId currentMediaPeriodId;
    private boolean isSeeking;

    public DefaultAnalyticsCollector(Clock clock) {
        this.clock = clock;
    }

    @Override public void addListener(AnalyticsListener listener) { listeners.add(listener); }
    @Override public void removeListener(AnalyticsListener listener) { listeners.remove(listener); }

    @Override
    public void setPlayer(Player player, Looper looper) {
        // The looper is ignored and a second player replaces the first without any check, so send
        // delivers each event synchronously on whatever thread calls in; Media3 binds its listener
        // set to this looper and requires the replaced player's period queue to be empty.
        this.player = player;
    }

    @Override
    public void release() {
        // The release event goes out at once and the listeners stay registered, whereas Media3
        // posts the release to the player's looper and then releases its listener set.
        EventTime eventTime = generateCurrentPlayerMediaPeriodEventTime();
        send(l -> l.onPlayerReleased(eventTime));
    }

    @Override
    public void updateMediaPeriodQueueInfo(List<MediaSource.MediaPeriodId> queue, @Nullable MediaSource.MediaPeriodId readingPeriod) {
        // Only the head of the queue is kept and readingPeriod is dropped, so every renderer and
        // bandwidth event here is stamped with the playing period; Media3 also tracks the reading
        // and loading periods and uses them for events such as onAudioEnabled and
        // onBandwidthEstimate.
        currentMediaPeriodId = queue.isEmpty() ? null : queue.get(0);
    }

    @Override
    public void notifySeekStarted() {
        // Only the flag is set; Media3 also sends onSeekStarted to listeners the first time this
        // is called during a seek.
        isSeeking = true;
    }

    private void send(Consumer<AnalyticsListener> event) {
        for (AnalyticsListener listener : listeners) event.accept(listener);
    }

    private EventTime generateEventTime(Timeline timeline, int windowIndex,
                                                         @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
        long realtimeMs = clock.elapsedRealtime();
        Player p = player;
        if (p == null) {
            return new EventTime(realtimeMs, timeline, windowIndex, mediaPeriodId, 0, timeline, windowIndex,
                    mediaPeriodId, 0, 0);
        }
        Timeline currentTimeline = p.getCurrentTimeline();
        int currentWindowIndex = p.getCurrentMediaItemIndex();
        long positionMs = p.getContentPosition();
        boolean isCurrent = timeline.equals(currentTimeline) && windowIndex == currentWindowIndex;
        long eventPositionMs = isCurrent ? positionMs
                : timeline.isEmpty() ? 0 : timeline.getWindow(windowIndex, new Timeline.Window()).getDefaultPositionMs();
        return new EventTime(realtimeMs, timeline, windowIndex, mediaPeriodId, eventPositionMs,
                currentTimeline, currentWindowIndex, currentMediaPeriodId, positionMs, p.getTotalBufferedDuration());
    }

    protected final EventTime generateCurrentPlayerMediaPeriodEventTime() {
        Player p = player;
        if (p == null) return generateEventTime(Timeline.EMPTY, 0, null);
        return generateEventTime(p.getCurrentTimeline(), p.getCurrentMediaItemIndex(), currentMediaPeriodId);
    }

    private EventTime generateMediaPeriodEventTime(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
        Player p = player;
        // The timeline always comes from the player here; Media3 uses the timeline recorded for a
        // non-null mediaPeriodId in its period queue, or Timeline.EMPTY when that period is
        // unknown, and reads the player's timeline only when mediaPeriodId is null.
        Timeline timeline = p == null ? Timeline.EMPTY : p.getCurrentTimeline();
        if (windowIndex >= timeline.getWindowCount()) timeline = Timeline.EMPTY;
        return generateEventTime(timeline, windowIndex, mediaPeriodId);
    }

    // Player.Listener

    @Override public void onTimelineChanged(Timeline timeline, int reason) { EventTime t = now(); send(l -> l.onTimelineChanged(t, reason)); }
    @Override public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) { EventTime t = now(); send(l -> l.onMediaItemTransition(t, mediaItem, reason)); }
    @Override public void onTracksChanged(Tracks tracks) { EventTime t = now(); send(l -> l.onTracksChanged(t, tracks)); }
    @Override public void onIsLoadingChanged(boolean isLoading) { EventTime t = now(); send(l -> l.onIsLoadingChanged(t, isLoading)); }
    @Override public void onPlaybackStateChanged(int state) { EventTime t = now(); send(l -> l.onPlaybackStateChanged(t, state)); }
    @Override public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) { EventTime t = now(); send(l -> l.onPlayWhenReadyChanged(t, playWhenReady, reason)); }
    @Override public void onIsPlayingChanged(boolean isPlaying) { EventTime t = now(); send(l -> l.onIsPlayingChanged(t, isPlaying)); }
    @Override public void onRepeatModeChanged(int repeatMode) { EventTime t = now(); send(l -> l.onRepeatModeChanged(t, repeatMode)); }
    @Override public void onPlayerError(PlaybackException error) { EventTime t = now(); send(l -> l.onPlayerError(t, error)); }
    @Override public void onPlayerErrorChanged(@Nullable PlaybackException error) { EventTime t = now(); send(l -> l.onPlayerErrorChanged(t, error)); }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        if (reason == Player.DISCONTINUITY_REASON_SEEK) isSeeking = false;
        EventTime t = now();
        send(l -> l.onPositionDiscontinuity(t, oldPosition, newPosition, reason));
    }

    @Override public void onPlaybackParametersChanged(PlaybackParameters p) { EventTime t = now(); send(l -> l.onPlaybackParametersChanged(t, p)); }
    @Override public void onAudioAttributesChanged(AudioAttributes a) { EventTime t = now(); send(l -> l.onAudioAttributesChanged(t, a)); }
    @Override public void onVolumeChanged(float volume) { EventTime t = now(); send(l -> l.onVolumeChanged(t, volume)); }
    @Override public void onSurfaceSizeChanged(int width, int height) { EventTime t = now(); send(l -> l.onSurfaceSizeChanged(t, width, height)); }
    @Override public void onVideoSizeChanged(VideoSize videoSize) { EventTime t = now(); send(l -> l.onVideoSizeChanged(t, videoSize)); }

    // Renderer events

    @Override public void onVideoEnabled(DecoderCounters c) { EventTime t = now(); send(l -> l.onVideoEnabled(t, c)); }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        EventTime t = now();
        send(l -> {
            l.onVideoDecoderInitialized(t, decoderName, initializedTimestampMs, initializationDurationMs);
            l.onVideoDecoderInitialized(t, decoderName, initializationDurationMs);
        });
    }

    @Override public void onVideoInputFormatChanged(Format f, @Nullable DecoderReuseEvaluation e) { EventTime t = now(); send(l -> l.onVideoInputFormatChanged(t, f, e)); }
    @Override public void onDroppedFrames(int count, long elapsedMs) { EventTime t = now(); send(l -> l.onDroppedVideoFrames(t, count, elapsedMs)); }
    @Override public void onRenderedFirstFrame(Object output, long renderTimeMs) { EventTime t = now(); send(l -> l.onRenderedFirstFrame(t, output, renderTimeMs)); }
    @Override public void onVideoDecoderReleased(String name) { EventTime t = now(); send(l -> l.onVideoDecoderReleased(t, name)); }
    @Override public void onVideoDisabled(DecoderCounters c) { EventTime t = now(); send(l -> l.onVideoDisabled(t, c)); }
    @Override public void onVideoCodecError(Exception e) { EventTime t = now(); send(l -> l.onVideoCodecError(t, e)); }
    @Override public void onAudioEnabled(DecoderCounters c) { EventTime t = now(); send(l -> l.onAudioEnabled(t, c)); }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        EventTime t = now();
        send(l -> {
            l.onAudioDecoderInitialized(t, decoderName, initializedTimestampMs, initializationDurationMs);
            l.onAudioDecoderInitialized(t, decoderName, initializationDurationMs);
        });
    }

    @Override public void onAudioInputFormatChanged(Format f, @Nullable DecoderReuseEvaluation e) { EventTime t = now(); send(l -> l.onAudioInputFormatChanged(t, f, e)); }
    @Override public void onAudioDecoderReleased(String name) { EventTime t = now(); send(l -> l.onAudioDecoderReleased(t, name)); }
    @Override public void onAudioDisabled(DecoderCounters c) { EventTime t = now(); send(l -> l.onAudioDisabled(t, c)); }
    @Override public void onAudioSinkError(Exception e) { EventTime t = now(); send(l -> l.onAudioSinkError(t, e)); }
    @Override public void onAudioCodecError(Exception e) { EventTime t = now(); send(l -> l.onAudioCodecError(t, e)); }

    // Source events

    @Override
    public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId id, LoadEventInfo info, MediaLoadData data, int retryCount) {
        EventTime t = generateMediaPeriodEventTime(windowIndex, id);
        send(l -> {
            l.onLoadStarted(t, info, data);
            l.onLoadStarted(t, info, data, retryCount);
        });
    }

    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId id, LoadEventInfo info, MediaLoadData data) {
        EventTime t = generateMediaPeriodEventTime(windowIndex, id);
        send(l -> l.onLoadCompleted(t, info, data));
    }

    @Override
    public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId id, LoadEventInfo info, MediaLoadData data) {
        EventTime t = generateMediaPeriodEventTime(windowIndex, id);
        send(l -> l.onLoadCanceled(t, info, data));
    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId id, LoadEventInfo info, MediaLoadData data,
                            IOException error, boolean wasCanceled) {
        EventTime t = generateMediaPeriodEventTime(windowIndex, id);
        send(l -> l.onLoadError(t, info, data, error, wasCanceled));
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId id, MediaLoadData data) {
        EventTime t = generateMediaPeriodEventTime(windowIndex, id);
        send(l -> l.onDownstreamFormatChanged(t, data));
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {
        EventTime t = now();
        send(l -> l.onBandwidthEstimate(t, elapsedMs, bytesTransferred, bitrateEstimate));
    }

    // DRM events

    @Override public void onDrmSessionAcquired(int w, @Nullable MediaSource.MediaPeriodId id, int state) { EventTime t = generateMediaPeriodEventTime(w, id); send(l -> l.onDrmSessionAcquired(t, state)); }
    @Override public void onDrmKeysLoaded(int w, @Nullable MediaSource.MediaPeriodId id) { EventTime t = generateMediaPeriodEventTime(w, id); send(l -> l.onDrmKeysLoaded(t)); }
    @Override public void onDrmSessionManagerError(int w, @Nullable MediaSource.MediaPeriodId id, Exception e) { EventTime t = generateMediaPeriodEventTime(w, id); send(l -> l.onDrmSessionManagerError(t, e)); }
    @Override public void onDrmKeysRestored(int w, @Nullable MediaSource.MediaPeriodId id) { EventTime t = generateMediaPeriodEventTime(w, id); send(l -> l.onDrmKeysRestored(t)); }
    @Override public void onDrmKeysRemoved(int w, @Nullable MediaSource.MediaPeriodId id) { EventTime t = generateMediaPeriodEventTime(w, id); send(l -> l.onDrmKeysRemoved(t)); }
    @Override public void onDrmSessionReleased(int w, @Nullable MediaSource.MediaPeriodId id) { EventTime t = generateMediaPeriodEventTime(w, id); send(l -> l.onDrmSessionReleased(t)); }

    private EventTime now() {
        return generateCurrentPlayerMediaPeriodEventTime();
    }
}
