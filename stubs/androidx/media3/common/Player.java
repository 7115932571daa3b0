// Stand-in for Media3's androidx.media3.common.Player (the members the app and the stand-in player use).
package androidx.media3.common;

import android.view.Surface;
import androidx.annotation.Nullable;
import java.util.List;

/**
 * Declares a subset of Media3's Player. The constants shown keep Media3's numeric values, so gaps
 * such as event 6 are events left out here.
 */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST = 1;
    int PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY = 3;

    int PLAYBACK_SUPPRESSION_REASON_NONE = 0;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    int DISCONTINUITY_REASON_AUTO_TRANSITION = 0;
    int DISCONTINUITY_REASON_SEEK = 1;

    int TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED = 0;
    int TIMELINE_CHANGE_REASON_SOURCE_UPDATE = 1;

    int MEDIA_ITEM_TRANSITION_REASON_REPEAT = 0;
    int MEDIA_ITEM_TRANSITION_REASON_AUTO = 1;
    int MEDIA_ITEM_TRANSITION_REASON_SEEK = 2;
    int MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED = 3;

    int EVENT_TIMELINE_CHANGED = 0;
    int EVENT_MEDIA_ITEM_TRANSITION = 1;
    int EVENT_TRACKS_CHANGED = 2;
    int EVENT_IS_LOADING_CHANGED = 3;
    int EVENT_PLAYBACK_STATE_CHANGED = 4;
    int EVENT_PLAY_WHEN_READY_CHANGED = 5;
    int EVENT_IS_PLAYING_CHANGED = 7;
    int EVENT_PLAYER_ERROR = 10;
    int EVENT_POSITION_DISCONTINUITY = 11;
    int EVENT_PLAYBACK_PARAMETERS_CHANGED = 12;
    int EVENT_VOLUME_CHANGED = 22;
    int EVENT_SURFACE_SIZE_CHANGED = 24;

    /** Position of the player at one moment, as passed to onPositionDiscontinuity. */
    final class PositionInfo {
        /**
         * No equals or hashCode is defined, so PositionInfo objects compare by identity here,
         * unlike Media3's, which compares the fields.
         */
        @Nullable public final Object windowUid;
        public final int mediaItemIndex;
        @Nullable public final MediaItem mediaItem;
        @Nullable public final Object periodUid;
        public final int periodIndex;
        public final long positionMs;
        public final long contentPositionMs;
        public final int adGroupIndex;
        public final int adIndexInAdGroup;

        public PositionInfo(@Nullable Object windowUid, int mediaItemIndex, @Nullable MediaItem mediaItem,
                            @Nullable Object periodUid, int periodIndex, long positionMs, long contentPositionMs,
                            int adGroupIndex, int adIndexInAdGroup) {
            this.windowUid = windowUid;
            this.mediaItemIndex = mediaItemIndex;
            this.mediaItem = mediaItem;
            this.periodUid = periodUid;
            this.periodIndex = periodIndex;
            this.positionMs = positionMs;
            this.contentPositionMs = contentPositionMs;
            this.adGroupIndex = adGroupIndex;
            this.adIndexInAdGroup = adIndexInAdGroup;
        }
    }

    /** The set of events that happened in one iteration of the player's looper. */
    final class Events {
        /**
         * Holds its own copy of the BitSet. Media3 backs Events with a FlagSet and also offers
         * get(index) and equals, neither of which this stub has.
         */
        private final java.util.BitSet flags;

        public Events(java.util.BitSet flags) {
            this.flags = (java.util.BitSet) flags.clone();
        }

        public boolean contains(int event) { return flags.get(event); }

        public boolean containsAny(int... events) {
            for (int e : events) if (flags.get(e)) return true;
            return false;
        }

        public int size() { return flags.cardinality(); }
    }

    /** Receives player events; every method does nothing unless overridden. */
    interface Listener {
        default void onEvents(Player player, Events events) {}
        default void onTimelineChanged(Timeline timeline, int reason) {}
        default void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {}
        default void onTracksChanged(Tracks tracks) {}
        default void onIsLoadingChanged(boolean isLoading) {}
        default void onPlaybackStateChanged(int playbackState) {}
        default void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {}
        default void onIsPlayingChanged(boolean isPlaying) {}
        default void onRepeatModeChanged(int repeatMode) {}
        default void onPlayerError(PlaybackException error) {}
        default void onPlayerErrorChanged(@Nullable PlaybackException error) {}
        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition, int reason) {}
        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
        default void onAudioAttributesChanged(AudioAttributes audioAttributes) {}
        default void onVolumeChanged(float volume) {}
        default void onVideoSizeChanged(VideoSize videoSize) {}
        default void onSurfaceSizeChanged(int width, int height) {}
        default void onRenderedFirstFrame() {}
    }

    void addListener(Listener listener);
    void removeListener(Listener listener);

    void setMediaItem(MediaItem mediaItem);
    void setMediaItems(List<MediaItem> mediaItems);
    void removeMediaItems(int fromIndex, int toIndex);

    void prepare();
    int getPlaybackState();
    int getPlaybackSuppressionReason();
    boolean isPlaying();
    @Nullable PlaybackException getPlayerError();
    void play();
    void pause();
    void setPlayWhenReady(boolean playWhenReady);
    boolean getPlayWhenReady();
    boolean isLoading();

    void seekToDefaultPosition();
    void seekToDefaultPosition(int mediaItemIndex);
    void seekTo(long positionMs);
    void seekTo(int mediaItemIndex, long positionMs);

    void setPlaybackParameters(PlaybackParameters playbackParameters);
    void setPlaybackSpeed(float speed);
    PlaybackParameters getPlaybackParameters();

    void stop();
    void release();

    Tracks getCurrentTracks();

    Timeline getCurrentTimeline();
    int getCurrentPeriodIndex();
    int getCurrentMediaItemIndex();
    @Nullable MediaItem getCurrentMediaItem();
    long getDuration();
    long getCurrentPosition();
    long getBufferedPosition();
    long getTotalBufferedDuration();
    boolean isCurrentMediaItemLive();

    boolean isCurrentMediaItemSeekable();
    boolean isPlayingAd();
    int getCurrentAdGroupIndex();
    int getCurrentAdIndexInAdGroup();
    long getContentPosition();

    AudioAttributes getAudioAttributes();
    void setVolume(float volume);
    float getVolume();

    void clearVideoSurface();
    void clearVideoSurface(@Nullable Surface surface);
    void setVideoSurface(@Nullable Surface surface);
}
