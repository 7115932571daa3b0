// Stand-in for Media3's androidx.media3.exoplayer.analytics.AnalyticsListener (+ EventTime); every callback is a
// default no-op.
package androidx.media3.exoplayer.analytics;

import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;
import java.io.IOException;
import java.util.Objects;

public interface AnalyticsListener {
    /** When an event happened and where playback was at that time. */
    final class EventTime {
        public final long realtimeMs;
        public final Timeline timeline;
        public final int windowIndex;
        @Nullable public final MediaSource.MediaPeriodId mediaPeriodId;
        public final long eventPlaybackPositionMs;
        public final Timeline currentTimeline;
        public final int currentWindowIndex;
        @Nullable public final MediaSource.MediaPeriodId currentMediaPeriodId;
        public final long currentPlaybackPositionMs;
        public final long totalBufferedDurationMs;

        public EventTime(long realtimeMs, Timeline timeline, int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                         long eventPlaybackPositionMs, Timeline currentTimeline, int currentWindowIndex,
                         @Nullable MediaSource.MediaPeriodId currentMediaPeriodId, long currentPlaybackPositionMs,
                         long totalBufferedDurationMs) {
            this.realtimeMs = realtimeMs;
            this.timeline = timeline;
            this.windowIndex = windowIndex;
            this.mediaPeriodId = mediaPeriodId;
            this.eventPlaybackPositionMs = eventPlaybackPositionMs;
            this.currentTimeline = currentTimeline;
            this.currentWindowIndex = currentWindowIndex;
            this.currentMediaPeriodId = currentMediaPeriodId;
            this.currentPlaybackPositionMs = currentPlaybackPositionMs;
            this.totalBufferedDurationMs = totalBufferedDurationMs;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (!(o instanceof EventTime)) return false;
            EventTime e = (EventTime) o;
            return realtimeMs == e.realtimeMs && windowIndex == e.windowIndex && eventPlaybackPositionMs == e.eventPlaybackPositionMs
                    && currentWindowIndex == e.currentWindowIndex && currentPlaybackPositionMs == e.currentPlaybackPositionMs
                    && totalBufferedDurationMs == e.totalBufferedDurationMs && Objects.equals(timeline, e.timeline)
                    && Objects.equals(mediaPeriodId, e.mediaPeriodId) && Objects.equals(currentTimeline, e.currentTimeline)
                    && Objects.equals(currentMediaPeriodId, e.currentMediaPeriodId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(realtimeMs, timeline, windowIndex, mediaPeriodId, eventPlaybackPositionMs, currentTimeline,
                    currentWindowIndex, currentMediaPeriodId, currentPlaybackPositionMs, totalBufferedDurationMs);
        }
    }

    default void onPlaybackStateChanged(EventTime eventTime, int state) {}
    default void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {}
    default void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {}
    default void onTimelineChanged(EventTime eventTime, int reason) {}
    default void onMediaItemTransition(EventTime eventTime, @Nullable MediaItem mediaItem, int reason) {}
    default void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {}
    default void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {}
    default void onRepeatModeChanged(EventTime eventTime, int repeatMode) {}
    default void onIsLoadingChanged(EventTime eventTime, boolean isLoading) {}
    default void onPlayerError(EventTime eventTime, PlaybackException error) {}
    default void onPlayerErrorChanged(EventTime eventTime, @Nullable PlaybackException error) {}
    default void onTracksChanged(EventTime eventTime, Tracks tracks) {}
    default void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}
    default void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int retryCount) {}
    default void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}
    default void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {}
    default void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {}
    default void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {}
    default void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {}
    default void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters) {}
    default void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {}
    @Deprecated default void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {}
    default void onAudioInputFormatChanged(EventTime eventTime, Format format, @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {}
    default void onAudioDecoderReleased(EventTime eventTime, String decoderName) {}
    default void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters) {}
    default void onAudioAttributesChanged(EventTime eventTime, AudioAttributes audioAttributes) {}
    default void onAudioSinkError(EventTime eventTime, Exception audioSinkError) {}
    default void onAudioCodecError(EventTime eventTime, Exception audioCodecError) {}
    default void onVolumeChanged(EventTime eventTime, float volume) {}
    default void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters) {}
    default void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {}
    @Deprecated default void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializationDurationMs) {}
    default void onVideoInputFormatChanged(EventTime eventTime, Format format, @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {}
    default void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {}
    default void onVideoDecoderReleased(EventTime eventTime, String decoderName) {}
    default void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters) {}
    default void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {}
    default void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {}
    default void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {}
    default void onVideoCodecError(EventTime eventTime, Exception videoCodecError) {}
    default void onDrmSessionAcquired(EventTime eventTime, int state) {}
    default void onDrmKeysLoaded(EventTime eventTime) {}
    default void onDrmSessionManagerError(EventTime eventTime, Exception error) {}
    default void onDrmKeysRestored(EventTime eventTime) {}
    default void onDrmKeysRemoved(EventTime eventTime) {}
    default void onDrmSessionReleased(EventTime eventTime) {}
    default void onPlayerReleased(EventTime eventTime) {}
    default void onEvents(Player player, Events events) {}

    /** The events of one looper iteration, with their event times. */
    final class Events {
        /**
         * Unlike Media3's Events, which is built from a flag set and one EventTime per event and
         * offers getEventTime and get(index), this stub keeps only the flags and no event times.
         */
        private final Player.Events flags;

        public Events(Player.Events flags) {
            this.flags = flags;
        }

        public boolean contains(int event) { return flags.contains(event); }
        public boolean containsAny(int... events) { return flags.containsAny(events); }
        public int size() { return flags.size(); }
    }
}
