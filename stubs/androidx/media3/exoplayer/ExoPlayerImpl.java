// Stand-in for Media3's androidx.media3.exoplayer.ExoPlayerImpl. Everything runs on the application looper: the
// player prepares its media sources, creates and prepares one period at a time, selects tracks through the track
// selector, enables the renderers, moves IDLE -> BUFFERING -> READY -> ENDED and keeps its position by the clock
// (android.os.SystemClock, which Robolectric advances). No media is decoded.
package androidx.media3.exoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.Surface;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.IllegalSeekPositionException;
import androidx.media3.common.MediaItem;
import androidx.media3.common.ParserException;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.BasePlayer;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSourceException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.source.EmptySampleStream;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.SampleStream;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelectorResult;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.exoplayer.video.VideoRendererEventListener;
import com.google.common.collect.ImmutableList;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

final class ExoPlayerImpl extends BasePlayer implements ExoPlayer, MediaSource.MediaSourceCaller,
        TrackSelector.InvalidationListener {
    /** The renderer time of period position 0. */
    private static final long INITIAL_RENDERER_POSITION_OFFSET_US = 1_000_000_000_000L;
    private static final long BUFFERING_CHECK_INTERVAL_MS = 10;

    private final Context context;
    private final Looper applicationLooper;
    private final Handler handler;
    private final Clock clock;
    private final Renderer[] renderers;
    private final RendererCapabilities[] rendererCapabilities;
    private final TrackSelector trackSelector;
    private final LoadControl loadControl;
    private final BandwidthMeter bandwidthMeter;
    private final AnalyticsCollector analyticsCollector;
    @Nullable private final MediaSource.Factory mediaSourceFactory;
    private final PlayerId playerId = new PlayerId("ExoPlayerImpl");
    private final CopyOnWriteArraySet<Player.Listener> listeners = new CopyOnWriteArraySet<>();
    private final ArrayList<Consumer<Player.Listener>> pendingEvents = new ArrayList<>();
    private final BitSet pendingEventFlags = new BitSet();
    private final ComponentListener componentListener = new ComponentListener();
    private final Timeline.Period period = new Timeline.Period();

    private final ArrayList<Holder> playlist = new ArrayList<>();
    private PlaylistTimeline timeline;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private SeekParameters seekParameters;
    private float volume = 1f;
    private AudioAttributes audioAttributes;
    private boolean handleAudioBecomingNoisy;
    // While handleAudioBecomingNoisy is set, audio becoming noisy (headphones unplugged) pauses the player.
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setPlayWhenReady(false, PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY);
        }
    };
    private int wakeMode;
    @Nullable private ExoPlaybackException playerError;
    @Nullable private Surface videoOutput;
    private VideoSize videoSize = VideoSize.UNKNOWN;
    private Tracks currentTracks = Tracks.EMPTY;
    private boolean released;
    private boolean isLoading;
    private long windowSequenceNumber;

    private int currentHolderIndex;
    private long pendingWindowPositionUs = C.TIME_UNSET;
    @Nullable private ActivePeriod activePeriod;
    private long periodPositionUs;
    private long positionBaseRealtimeMs;
    private long lastWindowPositionUs;
    private final Runnable periodEndRunnable = this::onPeriodEndTimer;
    private final Runnable bufferingCheckRunnable = this::onBufferingCheck;

    private static final class Holder {
        final MediaSource mediaSource;
        final Object uid = new Object();
        @Nullable Timeline timeline;
        boolean prepared;

        Holder(MediaSource mediaSource) {
            this.mediaSource = mediaSource;
        }
    }

    /** The period being played, with its id in the playlist and in its source. */
    private final class ActivePeriod implements MediaPeriod.Callback {
        final Holder holder;
        final int childPeriodIndex;
        final MediaSource.MediaPeriodId playerId;
        final MediaSource.MediaPeriodId childId;
        final MediaPeriod mediaPeriod;
        long durationUs;
        boolean prepared;
        boolean releasedPeriod;
        @Nullable TrackSelectorResult selectorResult;
        @Nullable SampleStream[] streams;

        ActivePeriod(Holder holder, int childPeriodIndex, MediaSource.MediaPeriodId playerId,
                     MediaSource.MediaPeriodId childId, MediaPeriod mediaPeriod, long durationUs) {
            this.holder = holder;
            this.childPeriodIndex = childPeriodIndex;
            this.playerId = playerId;
            this.childId = childId;
            this.mediaPeriod = mediaPeriod;
            this.durationUs = durationUs;
        }

        @Override
        public void onPrepared(MediaPeriod mediaPeriod) {
            runOnPlayerThread(() -> onPeriodPrepared(this));
        }

        @Override
        public void onContinueLoadingRequested(MediaPeriod source) {
            runOnPlayerThread(() -> {
                if (activePeriod == this && prepared && !releasedPeriod) {
                    // Loading continues on every request in this stub, while Media3 first asks
                    // LoadControl.shouldContinueLoading and may leave the period idle.
                    mediaPeriod.continueLoading(loadingInfo(periodPositionUs));
                }
            });
        }
    }

    ExoPlayerImpl(ExoPlayer.Builder builder) {
        this.context = builder.context.getApplicationContext() != null ? builder.context.getApplicationContext() : builder.context;
        this.applicationLooper = builder.looper;
        this.handler = new Handler(applicationLooper);
        this.clock = builder.clock;
        this.trackSelector = builder.trackSelector;
        this.loadControl = builder.loadControl;
        this.bandwidthMeter = builder.bandwidthMeter;
        this.analyticsCollector = builder.analyticsCollector;
        this.mediaSourceFactory = builder.mediaSourceFactory;
        this.audioAttributes = builder.audioAttributes;
        setHandleAudioBecomingNoisy(builder.handleAudioBecomingNoisy);
        this.wakeMode = builder.wakeMode;
        this.seekParameters = builder.seekParameters;
        // The text and metadata outputs here are no-ops, so subtitle cues and metadata never reach
        // player listeners; Media3 forwards them as onCues and onMetadata events.
        this.renderers = builder.renderersFactory.createRenderers(handler, componentListener, componentListener,
                new androidx.media3.exoplayer.text.TextOutput() {}, metadata -> {});
        this.rendererCapabilities = new RendererCapabilities[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            renderers[i].init(i, playerId, clock);
            rendererCapabilities[i] = renderers[i].getCapabilities();
        }
        trackSelector.init(this, bandwidthMeter);
        bandwidthMeter.addEventListener(handler, analyticsCollector);
        analyticsCollector.setPlayer(this, applicationLooper);
        listeners.add(analyticsCollector);
        timeline = buildTimeline();
        sendToRenderers(C.TRACK_TYPE_AUDIO, Renderer.MSG_SET_AUDIO_ATTRIBUTES, audioAttributes);
    }

    // ---- Player: listeners and playlist ----

    @Override
    public void addListener(Player.Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.Listener listener) {
        listeners.remove(listener);
    }

    @Override public AnalyticsCollector getAnalyticsCollector() { return analyticsCollector; }

    @Override
    public void setMediaItems(List<MediaItem> mediaItems, boolean resetPosition) {
        setMediaSources(createMediaSources(mediaItems), resetPosition);
    }

    private List<MediaSource> createMediaSources(List<MediaItem> mediaItems) {
        if (mediaSourceFactory == null) {
            throw new IllegalStateException("No MediaSource.Factory: set one on ExoPlayer.Builder or use setMediaSources");
        }
        List<MediaSource> sources = new ArrayList<>();
        for (MediaItem item : mediaItems) sources.add(mediaSourceFactory.createMediaSource(item));
        return sources;
    }

    @Override public void setMediaSource(MediaSource mediaSource) { setMediaSources(Collections.singletonList(mediaSource)); }
    @Override public void setMediaSource(MediaSource mediaSource, long startPositionMs) { setMediaSources(Collections.singletonList(mediaSource), 0, startPositionMs); }
    @Override public void setMediaSource(MediaSource mediaSource, boolean resetPosition) { setMediaSources(Collections.singletonList(mediaSource), resetPosition); }
    @Override public void setMediaSources(List<MediaSource> mediaSources) { setMediaSources(mediaSources, true); }

    @Override
    public void setMediaSources(List<MediaSource> mediaSources, boolean resetPosition) {
        if (resetPosition) {
            setMediaSources(mediaSources, 0, C.TIME_UNSET);
        } else {
            setMediaSources(mediaSources, Math.min(currentHolderIndex, Math.max(0, mediaSources.size() - 1)), getCurrentPosition());
        }
    }

    @Override
    public void setMediaSources(List<MediaSource> mediaSources, int startMediaItemIndex, long startPositionMs) {
        verifyApplicationThread();
        if (startMediaItemIndex != C.INDEX_UNSET && !mediaSources.isEmpty() && startMediaItemIndex >= mediaSources.size()) {
            throw new IllegalSeekPositionException(Timeline.EMPTY, startMediaItemIndex, startPositionMs);
        }
        MediaItem oldItem = getCurrentMediaItem();
        releaseActivePeriod();
        for (Holder holder : playlist) releaseHolder(holder);
        playlist.clear();
        for (MediaSource source : mediaSources) playlist.add(new Holder(source));
        currentHolderIndex = startMediaItemIndex == C.INDEX_UNSET ? 0 : startMediaItemIndex;
        pendingWindowPositionUs = startPositionMs == C.TIME_UNSET ? C.TIME_UNSET : Util.msToUs(startPositionMs);
        periodPositionUs = 0;
        lastWindowPositionUs = pendingWindowPositionUs == C.TIME_UNSET ? 0 : pendingWindowPositionUs;
        updateTimeline(Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
        MediaItem newItem = getCurrentMediaItem();
        if (oldItem != newItem) {
            queueEvent(EVENT_MEDIA_ITEM_TRANSITION, l -> l.onMediaItemTransition(newItem, MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED));
        }
        updateTracks(Tracks.EMPTY);
        if (playbackState != STATE_IDLE) {
            if (playlist.isEmpty()) {
                setPlaybackStateInternal(STATE_ENDED);
            } else {
                setPlaybackStateInternal(STATE_BUFFERING);
                prepareHolders();
                maybeStartCurrentPeriod();
            }
        }
        flushEvents();
    }

    @Override
    public void removeMediaItems(int fromIndex, int toIndex) {
        verifyApplicationThread();
        toIndex = Math.min(toIndex, playlist.size());
        if (fromIndex < 0 || fromIndex > toIndex) throw new IllegalArgumentException();
        if (fromIndex == toIndex) return;
        boolean currentRemoved = currentHolderIndex >= fromIndex && currentHolderIndex < toIndex;
        if (currentRemoved) releaseActivePeriod();
        for (int i = toIndex - 1; i >= fromIndex; i--) releaseHolder(playlist.remove(i));
        if (currentRemoved) {
            currentHolderIndex = Math.min(fromIndex, Math.max(0, playlist.size() - 1));
            pendingWindowPositionUs = C.TIME_UNSET;
            periodPositionUs = 0;
            lastWindowPositionUs = 0;
        } else if (currentHolderIndex >= toIndex) {
            currentHolderIndex -= toIndex - fromIndex;
        }
        updateTimeline(Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
        if (currentRemoved) {
            MediaItem item = getCurrentMediaItem();
            queueEvent(EVENT_MEDIA_ITEM_TRANSITION, l -> l.onMediaItemTransition(item, MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED));
            updateTracks(Tracks.EMPTY);
            if (playbackState != STATE_IDLE) {
                if (playlist.isEmpty()) {
                    setPlaybackStateInternal(STATE_ENDED);
                } else {
                    setPlaybackStateInternal(STATE_BUFFERING);
                    maybeStartCurrentPeriod();
                }
            }
        }
        flushEvents();
    }

    // ---- Player: state ----

    @Override
    public void prepare() {
        verifyApplicationThread();
        if (playbackState != STATE_IDLE) return;
        if (playerError != null) {
            playerError = null;
            queueEvent(EVENT_PLAYER_ERROR, l -> l.onPlayerErrorChanged(null));
        }
        loadControl.onPrepared(playerId);
        setPlaybackStateInternal(playlist.isEmpty() ? STATE_ENDED : STATE_BUFFERING);
        prepareHolders();
        maybeStartCurrentPeriod();
        flushEvents();
    }

    @Override public int getPlaybackState() { return playbackState; }
    /**
     * Always NONE in this stub, while Media3 reports a suppression reason such as transient loss
     * of audio focus.
     */
    @Override public int getPlaybackSuppressionReason() { return PLAYBACK_SUPPRESSION_REASON_NONE; }
    @Nullable @Override public ExoPlaybackException getPlayerError() { return playerError; }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        setPlayWhenReady(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST);
    }

    private void setPlayWhenReady(boolean playWhenReady, int reason) {
        verifyApplicationThread();
        if (this.playWhenReady == playWhenReady) return;
        boolean wasPlaying = isPlaying();
        updatePosition();
        this.playWhenReady = playWhenReady;
        queueEvent(EVENT_PLAY_WHEN_READY_CHANGED, l -> l.onPlayWhenReadyChanged(playWhenReady, reason));
        onPlayingStateMaybeChanged(wasPlaying);
        flushEvents();
    }

    @Override public boolean getPlayWhenReady() { return playWhenReady; }

    @Override public boolean isLoading() { return isLoading; }

    @Override
    public void seekTo(int mediaItemIndex, long positionMs) {
        verifyApplicationThread();
        if (mediaItemIndex < 0) throw new IllegalArgumentException();
        if (!timeline.isEmpty() && mediaItemIndex >= timeline.getWindowCount()) {
            throw new IllegalSeekPositionException(timeline, mediaItemIndex, positionMs);
        }
        analyticsCollector.notifySeekStarted();
        updatePosition();
        PositionInfo oldPosition = positionInfo();
        int newHolderIndex = playlist.isEmpty() ? mediaItemIndex : timeline.getChildIndexByWindowIndex(mediaItemIndex);
        boolean itemChanged = newHolderIndex != currentHolderIndex;
        long windowPositionUs = positionMs == C.TIME_UNSET ? C.TIME_UNSET : Util.msToUs(positionMs);
        ActivePeriod current = activePeriod;
        // A seek inside the prepared current period is handed to the period; anything else recreates it.
        if (!itemChanged && current != null && current.prepared && windowPositionUs != C.TIME_UNSET) {
            Timeline child = current.holder.timeline;
            Timeline.Window window = child.getWindow(0, new Timeline.Window());
            Pair<Object, Long> periodPosition = child.getPeriodPositionUs(window, period, 0, windowPositionUs);
            if (child.getIndexOfPeriod(periodPosition.first) == current.childPeriodIndex) {
                long seekUs = current.mediaPeriod.getAdjustedSeekPositionUs(periodPosition.second, seekParameters);
                periodPositionUs = current.mediaPeriod.seekToUs(seekUs);
                positionBaseRealtimeMs = clock.elapsedRealtime();
                resetRendererPositions();
                if (playbackState == STATE_ENDED) setPlaybackStateInternal(STATE_READY);
                queueDiscontinuity(oldPosition, DISCONTINUITY_REASON_SEEK);
                renderOnce();
                schedulePeriodEnd();
                flushEvents();
                return;
            }
        }
        releaseActivePeriod();
        currentHolderIndex = newHolderIndex;
        pendingWindowPositionUs = windowPositionUs;
        periodPositionUs = 0;
        lastWindowPositionUs = windowPositionUs == C.TIME_UNSET ? 0 : windowPositionUs;
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) setPlaybackStateInternal(STATE_BUFFERING);
        if (itemChanged) {
            MediaItem item = getCurrentMediaItem();
            queueEvent(EVENT_MEDIA_ITEM_TRANSITION, l -> l.onMediaItemTransition(item, MEDIA_ITEM_TRANSITION_REASON_SEEK));
        }
        if (playbackState != STATE_IDLE) maybeStartCurrentPeriod();
        queueDiscontinuity(oldPosition, DISCONTINUITY_REASON_SEEK);
        flushEvents();
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        verifyApplicationThread();
        if (playbackParameters == null) playbackParameters = PlaybackParameters.DEFAULT;
        if (this.playbackParameters.equals(playbackParameters)) return;
        updatePosition();
        this.playbackParameters = playbackParameters;
        for (Renderer renderer : renderers) {
            try {
                renderer.setPlaybackSpeed(playbackParameters.speed, playbackParameters.speed);
            } catch (ExoPlaybackException e) {
                handleError(e);
            }
        }
        ActivePeriod current = activePeriod;
        if (current != null && current.selectorResult != null) {
            for (ExoTrackSelection selection : current.selectorResult.selections) {
                if (selection != null) selection.onPlaybackSpeed(playbackParameters.speed);
            }
        }
        PlaybackParameters parameters = playbackParameters;
        queueEvent(EVENT_PLAYBACK_PARAMETERS_CHANGED, l -> l.onPlaybackParametersChanged(parameters));
        schedulePeriodEnd();
        flushEvents();
    }

    @Override public PlaybackParameters getPlaybackParameters() { return playbackParameters; }

    @Override
    public void stop() {
        verifyApplicationThread();
        if (playbackState == STATE_IDLE && playerError == null) {
            releaseSources();
            flushEvents();
            return;
        }
        updatePosition();
        long windowPositionUs = currentWindowPositionUs();
        releaseActivePeriod();
        releaseSources();
        pendingWindowPositionUs = windowPositionUs;
        lastWindowPositionUs = windowPositionUs;
        loadControl.onStopped(playerId);
        if (playerError != null) {
            playerError = null;
            queueEvent(EVENT_PLAYER_ERROR, l -> l.onPlayerErrorChanged(null));
        }
        setPlaybackStateInternal(STATE_IDLE);
        flushEvents();
    }

    @Override
    public void release() {
        if (released) return;
        stop();
        for (Renderer renderer : renderers) {
            if (renderer.getState() == Renderer.STATE_DISABLED) {
                renderer.reset();
                renderer.release();
            }
        }
        trackSelector.release();
        loadControl.onReleased(playerId);
        bandwidthMeter.removeEventListener(analyticsCollector);
        analyticsCollector.release();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        setHandleAudioBecomingNoisy(false);
        released = true;
    }

    @Override public boolean isReleased() { return released; }

    // ---- Player: tracks and timeline ----

    @Override public Tracks getCurrentTracks() { return currentTracks; }

    @Override public Timeline getCurrentTimeline() { return timeline; }

    @Override
    public int getCurrentPeriodIndex() {
        if (timeline.isEmpty()) return 0;
        ActivePeriod current = activePeriod;
        int childPeriod = current != null ? current.childPeriodIndex : 0;
        return timeline.getFirstPeriodIndexOfChild(currentHolderIndex) + childPeriod;
    }

    @Override
    public int getCurrentMediaItemIndex() {
        return playlist.isEmpty() ? currentHolderIndex : timeline.getFirstWindowIndexOfChild(currentHolderIndex);
    }

    @Override
    public long getDuration() {
        if (timeline.isEmpty()) return C.TIME_UNSET;
        return timeline.getWindow(getCurrentMediaItemIndex(), window).getDurationMs();
    }

    @Override
    public long getCurrentPosition() {
        return Util.usToMs(currentWindowPositionUs());
    }

    @Override
    public long getBufferedPosition() {
        ActivePeriod current = activePeriod;
        if (current == null || !current.prepared) return getCurrentPosition();
        long bufferedUs = current.mediaPeriod.getBufferedPositionUs();
        if (bufferedUs == C.TIME_END_OF_SOURCE) {
            bufferedUs = current.durationUs == C.TIME_UNSET ? currentPeriodPositionUs() : current.durationUs;
        }
        return Math.max(getCurrentPosition(), Util.usToMs(toWindowPositionUs(current, bufferedUs)));
    }

    @Override
    public long getTotalBufferedDuration() {
        return Math.max(0, getBufferedPosition() - getCurrentPosition());
    }

    /**
     * Ads are never reported here, while Media3 reports ad playback from the ad groups of the
     * timeline's periods.
     */
    @Override public boolean isPlayingAd() { return false; }
    @Override public int getCurrentAdGroupIndex() { return C.INDEX_UNSET; }
    @Override public int getCurrentAdIndexInAdGroup() { return C.INDEX_UNSET; }
    @Override public long getContentPosition() { return getCurrentPosition(); }

    // ---- Audio and video ----

    @Override public AudioAttributes getAudioAttributes() { return audioAttributes; }

    @Override
    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
        verifyApplicationThread();
        // handleAudioFocus is ignored in this stub, which requests no audio focus; Media3 manages
        // focus when it is true and can pause or duck playback.
        if (this.audioAttributes.equals(audioAttributes)) return;
        this.audioAttributes = audioAttributes;
        sendToRenderers(C.TRACK_TYPE_AUDIO, Renderer.MSG_SET_AUDIO_ATTRIBUTES, audioAttributes);
        trackSelector.setAudioAttributes(audioAttributes);
        // No event flag is set here, so onEvents does not list this change; Media3 reports it
        // under EVENT_AUDIO_ATTRIBUTES_CHANGED.
        queueEvent(C.INDEX_UNSET, l -> l.onAudioAttributesChanged(audioAttributes));
        flushEvents();
    }

    @Override
    public void setVolume(float volume) {
        verifyApplicationThread();
        float clamped = Util.constrainValue(volume, 0f, 1f);
        if (this.volume == clamped) return;
        this.volume = clamped;
        sendToRenderers(C.TRACK_TYPE_AUDIO, Renderer.MSG_SET_VOLUME, clamped);
        queueEvent(EVENT_VOLUME_CHANGED, l -> l.onVolumeChanged(clamped));
        flushEvents();
    }

    @Override public float getVolume() { return volume; }

    @Override
    public void clearVideoSurface(@Nullable Surface surface) {
        verifyApplicationThread();
        if (surface != null && surface == videoOutput) clearVideoSurface();
    }

    @Override
    public void setVideoSurface(@Nullable Surface surface) {
        verifyApplicationThread();
        if (surface == videoOutput) return;
        boolean hadSurface = videoOutput != null;
        videoOutput = surface;
        sendToRenderers(C.TRACK_TYPE_VIDEO, Renderer.MSG_SET_VIDEO_OUTPUT, surface);
        if (surface == null && hadSurface) queueEvent(EVENT_SURFACE_SIZE_CHANGED, l -> l.onSurfaceSizeChanged(0, 0));
        if (surface != null && playbackState == STATE_READY) renderOnce();
        flushEvents();
    }

    @Override
    public void setHandleAudioBecomingNoisy(boolean handle) {
        if (released) return;
        if (handle == handleAudioBecomingNoisy) return;
        handleAudioBecomingNoisy = handle;
        if (!handle) {
            context.unregisterReceiver(noisyReceiver);
        } else if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), null, handler, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), null, handler);
        }
    }
    /**
     * This only stores the mode, while Media3 acquires and releases wake and Wi-Fi locks to match
     * it during playback.
     */
    @Override public void setWakeMode(int wakeMode) { this.wakeMode = wakeMode; }
    @Override public int getRendererCount() { return renderers.length; }
    @Override public int getRendererType(int index) { return renderers[index].getTrackType(); }
    @Override public Renderer getRenderer(int index) { return renderers[index]; }
    /**
     * This returns the application looper, while Media3 returns the looper of its internal
     * playback thread.
     */
    @Override public Looper getPlaybackLooper() { return applicationLooper; }
    @Override public Clock getClock() { return clock; }

    @Nullable
    @Override
    public Format getVideoFormat() {
        return selectedFormat(C.TRACK_TYPE_VIDEO);
    }

    @Nullable
    @Override
    public Format getAudioFormat() {
        return selectedFormat(C.TRACK_TYPE_AUDIO);
    }

    @Nullable
    private Format selectedFormat(int trackType) {
        ActivePeriod current = activePeriod;
        if (current == null || current.selectorResult == null) return null;
        for (int i = 0; i < renderers.length; i++) {
            ExoTrackSelection selection = current.selectorResult.selections[i];
            if (renderers[i].getTrackType() == trackType && selection != null) return selection.getSelectedFormat();
        }
        return null;
    }

    // ---- MediaSourceCaller and track selector invalidation ----

    @Override
    public void onSourceInfoRefreshed(MediaSource source, Timeline newTimeline) {
        // A refreshed timeline is handled by a message on the player's thread, never inside the
        // source's own call.
        handler.post(() -> {
            Holder holder = null;
            for (Holder h : playlist) if (h.mediaSource == source) holder = h;
            if (holder == null || released) return;
            holder.timeline = newTimeline;
            updateTimeline(Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE);
            // The playing period takes its duration from the refreshed timeline (a length learnt while loading).
            ActivePeriod current = activePeriod;
            if (current != null && current.holder == holder && current.childPeriodIndex < newTimeline.getPeriodCount()) {
                current.durationUs = newTimeline.getPeriod(current.childPeriodIndex, period).durationUs;
            }
            if (playbackState != STATE_IDLE && playlist.indexOf(holder) == currentHolderIndex && activePeriod == null) {
                maybeStartCurrentPeriod();
            }
            schedulePeriodEnd();
            flushEvents();
        });
    }

    @Override
    public void onTrackSelectionsInvalidated() {
        runOnPlayerThread(() -> {
            ActivePeriod current = activePeriod;
            if (current == null || !current.prepared || released) return;
            updatePosition();
            disableRenderers();
            selectTracksAndEnableRenderers(current);
            if (playbackState == STATE_READY) renderOnce();
            flushEvents();
        });
    }

    // ---- internals ----

    private void verifyApplicationThread() {
        if (Looper.myLooper() != applicationLooper) {
            throw new IllegalStateException("Player is accessed on the wrong thread.");
        }
    }

    private void runOnPlayerThread(Runnable runnable) {
        if (Looper.myLooper() == applicationLooper) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private void queueEvent(int eventFlag, Consumer<Player.Listener> event) {
        if (eventFlag >= 0) pendingEventFlags.set(eventFlag);
        pendingEvents.add(event);
    }

    private void flushEvents() {
        if (pendingEvents.isEmpty()) return;
        ArrayList<Consumer<Player.Listener>> events = new ArrayList<>(pendingEvents);
        Player.Events flags = new Player.Events(pendingEventFlags);
        pendingEvents.clear();
        pendingEventFlags.clear();
        for (Consumer<Player.Listener> event : events) {
            for (Player.Listener listener : listeners) event.accept(listener);
        }
        for (Player.Listener listener : listeners) listener.onEvents(this, flags);
    }

    private PlaylistTimeline buildTimeline() {
        List<Timeline> timelines = new ArrayList<>();
        List<Object> uids = new ArrayList<>();
        List<MediaItem> items = new ArrayList<>();
        for (Holder holder : playlist) {
            Timeline t = holder.timeline != null ? holder.timeline : holder.mediaSource.getInitialTimeline();
            timelines.add(t);
            uids.add(holder.uid);
            items.add(holder.mediaSource.getMediaItem());
        }
        return new PlaylistTimeline(timelines, uids, items);
    }

    private void updateTimeline(int reason) {
        timeline = buildTimeline();
        for (Renderer renderer : renderers) renderer.setTimeline(timeline);
        Timeline t = timeline;
        queueEvent(EVENT_TIMELINE_CHANGED, l -> l.onTimelineChanged(t, reason));
    }

    private void prepareHolders() {
        for (Holder holder : playlist) {
            if (!holder.prepared) {
                holder.prepared = true;
                holder.mediaSource.addEventListener(handler, analyticsCollector);
                holder.mediaSource.addDrmEventListener(handler, analyticsCollector);
                holder.mediaSource.prepareSource(this, bandwidthMeter.getTransferListener(), playerId);
            }
        }
        scheduleBufferingCheck();
    }

    /** The next buffering check, BUFFERING_CHECK_INTERVAL_MS from now, in place of any pending one. */
    private void scheduleBufferingCheck() {
        handler.removeCallbacks(bufferingCheckRunnable);
        handler.postDelayed(bufferingCheckRunnable, BUFFERING_CHECK_INTERVAL_MS);
    }

    /** What a loading period hears of playback: the position and the speed. */
    private LoadingInfo loadingInfo(long positionUs) {
        return new LoadingInfo.Builder().setPlaybackPositionUs(positionUs).setPlaybackSpeed(playbackParameters.speed).build();
    }

    private void releaseHolder(Holder holder) {
        if (holder.prepared) {
            holder.prepared = false;
            holder.mediaSource.releaseSource(this);
            holder.mediaSource.removeEventListener(analyticsCollector);
            holder.mediaSource.removeDrmEventListener(analyticsCollector);
        }
        holder.timeline = null;
    }

    private void releaseSources() {
        for (Holder holder : playlist) releaseHolder(holder);
        handler.removeCallbacks(bufferingCheckRunnable);
        updateTimeline(Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE);
    }

    /** Creates and prepares the current period once its source has a timeline. */
    private void maybeStartCurrentPeriod() {
        if (activePeriod != null || playlist.isEmpty() || currentHolderIndex >= playlist.size()) return;
        Holder holder = playlist.get(currentHolderIndex);
        Timeline child = holder.timeline;
        if (child == null || child.isEmpty()) return;
        Timeline.Window window = child.getWindow(0, new Timeline.Window());
        Pair<Object, Long> periodPosition = child.getPeriodPositionUs(window, period, 0, pendingWindowPositionUs);
        pendingWindowPositionUs = C.TIME_UNSET;
        startPeriod(holder, child.getIndexOfPeriod(periodPosition.first), periodPosition.second);
    }

    private void startPeriod(Holder holder, int childPeriodIndex, long startPositionUs) {
        Timeline child = holder.timeline;
        child.getPeriod(childPeriodIndex, period, true);
        Object childUid = period.uid;
        long durationUs = period.durationUs;
        long sequence = windowSequenceNumber++;
        MediaSource.MediaPeriodId childId = new MediaSource.MediaPeriodId(childUid, sequence);
        MediaSource.MediaPeriodId playerPeriodId =
                new MediaSource.MediaPeriodId(PlaylistTimeline.getConcatenatedUid(holder.uid, childUid), sequence);
        periodPositionUs = startPositionUs;
        positionBaseRealtimeMs = clock.elapsedRealtime();
        MediaPeriod mediaPeriod = holder.mediaSource.createPeriod(childId, loadControl.getAllocator(), startPositionUs);
        ActivePeriod active = new ActivePeriod(holder, childPeriodIndex, playerPeriodId, childId, mediaPeriod, durationUs);
        activePeriod = active;
        lastWindowPositionUs = toWindowPositionUs(active, startPositionUs);
        analyticsCollector.updateMediaPeriodQueueInfo(ImmutableList.of(playerPeriodId), playerPeriodId);
        setIsLoading(true);
        mediaPeriod.prepare(active, startPositionUs);
    }

    private void onPeriodPrepared(ActivePeriod active) {
        if (active != activePeriod || active.releasedPeriod || released) return;
        active.prepared = true;
        selectTracksAndEnableRenderers(active);
        setIsLoading(active.mediaPeriod.isLoading());
        maybeBecomeReady();
        schedulePeriodEnd();
        flushEvents();
    }

    private void selectTracksAndEnableRenderers(ActivePeriod active) {
        TrackGroupArray trackGroups = active.mediaPeriod.getTrackGroups();
        TrackSelectorResult result;
        try {
            result = trackSelector.selectTracks(rendererCapabilities, trackGroups, active.playerId, timeline);
        } catch (ExoPlaybackException e) {
            handleError(e);
            return;
        }
        trackSelector.onSelectionActivated(result.info);
        active.selectorResult = result;
        ExoTrackSelection[] selections = result.selections;
        for (ExoTrackSelection selection : selections) {
            if (selection != null) {
                selection.enable();
                selection.onPlaybackSpeed(playbackParameters.speed);
            }
        }
        SampleStream[] streams = new SampleStream[renderers.length];
        boolean[] streamResetFlags = new boolean[renderers.length];
        long positionUs = active.mediaPeriod.selectTracks(selections, new boolean[renderers.length], streams,
                streamResetFlags, currentPeriodPositionUs());
        active.streams = streams;
        periodPositionUs = positionUs;
        positionBaseRealtimeMs = clock.elapsedRealtime();
        loadControl.onTracksSelected(loadControlParameters(active), trackGroups, selections);
        for (int i = 0; i < renderers.length; i++) {
            if (!result.isRendererEnabled(i) || selections[i] == null) continue;
            ExoTrackSelection selection = selections[i];
            Format[] formats = new Format[selection.length()];
            for (int j = 0; j < formats.length; j++) formats[j] = selection.getFormat(j);
            SampleStream stream = streams[i] != null ? streams[i] : new EmptySampleStream();
            try {
                renderers[i].enable(result.rendererConfigurations[i], formats, stream,
                        INITIAL_RENDERER_POSITION_OFFSET_US + positionUs, false, true,
                        INITIAL_RENDERER_POSITION_OFFSET_US + positionUs, INITIAL_RENDERER_POSITION_OFFSET_US,
                        active.playerId);
                if (renderers[i].getTrackType() == C.TRACK_TYPE_VIDEO) {
                    renderers[i].handleMessage(Renderer.MSG_SET_VIDEO_OUTPUT, videoOutput);
                } else if (renderers[i].getTrackType() == C.TRACK_TYPE_AUDIO) {
                    renderers[i].handleMessage(Renderer.MSG_SET_VOLUME, volume);
                    renderers[i].handleMessage(Renderer.MSG_SET_AUDIO_ATTRIBUTES, audioAttributes);
                }
                if (isPlaying()) renderers[i].start();
            } catch (ExoPlaybackException e) {
                handleError(e);
                return;
            }
        }
        updateTracks(result.tracks);
    }

    private void updateTracks(Tracks tracks) {
        if (currentTracks.equals(tracks)) return;
        currentTracks = tracks;
        queueEvent(EVENT_TRACKS_CHANGED, l -> l.onTracksChanged(tracks));
    }

    private void maybeBecomeReady() {
        ActivePeriod current = activePeriod;
        if (current == null || !current.prepared || playbackState != STATE_BUFFERING) return;
        long bufferedUs = current.mediaPeriod.getBufferedPositionUs();
        boolean bufferedToEnd = bufferedUs == C.TIME_END_OF_SOURCE;
        // Readiness rests only on buffering in this stub, while Media3 also waits until every
        // enabled renderer reports isReady.
        if (bufferedToEnd || loadControl.shouldStartPlayback(loadControlParameters(current))) {
            positionBaseRealtimeMs = clock.elapsedRealtime();
            setPlaybackStateInternal(STATE_READY);
            renderOnce();
        }
    }

    /** Playback that reaches the buffered position of a period still loading waits there, buffering. */
    private void maybeStartRebuffering() {
        ActivePeriod current = activePeriod;
        if (current == null || !current.prepared) return;
        long positionUs = currentPeriodPositionUs();
        // The loading period hears the playback position as it moves.
        current.mediaPeriod.continueLoading(loadingInfo(positionUs));
        long bufferedUs = current.mediaPeriod.getBufferedPositionUs();
        if (bufferedUs == C.TIME_END_OF_SOURCE || positionUs < bufferedUs) return;
        periodPositionUs = bufferedUs;
        positionBaseRealtimeMs = clock.elapsedRealtime();
        setPlaybackStateInternal(STATE_BUFFERING);
    }

    private LoadControl.Parameters loadControlParameters(ActivePeriod active) {
        long positionUs = currentPeriodPositionUs();
        long bufferedUs = active.prepared ? active.mediaPeriod.getBufferedPositionUs() : positionUs;
        long bufferedDurationUs = bufferedUs == C.TIME_END_OF_SOURCE ? Long.MAX_VALUE / 2 : Math.max(0, bufferedUs - positionUs);
        long targetLiveOffsetUs = C.TIME_UNSET;
        MediaItem item = getCurrentMediaItem();
        if (item != null && isCurrentMediaItemLive() && item.liveConfiguration.targetOffsetMs != C.TIME_UNSET) {
            targetLiveOffsetUs = Util.msToUs(item.liveConfiguration.targetOffsetMs);
        }
        // Rebuffering is always passed as false and the last rebuffer time as unset, while Media3
        // passes whether the player is rebuffering and when it last did.
        return new LoadControl.Parameters(playerId, timeline, active.playerId, positionUs, bufferedDurationUs,
                playbackParameters.speed, playWhenReady, false, targetLiveOffsetUs, C.TIME_UNSET);
    }

    private void setPlaybackStateInternal(int state) {
        if (playbackState == state) return;
        boolean wasPlaying = isPlaying();
        updatePosition();
        playbackState = state;
        queueEvent(EVENT_PLAYBACK_STATE_CHANGED, l -> l.onPlaybackStateChanged(state));
        if (state == STATE_BUFFERING) {
            scheduleBufferingCheck();
        }
        onPlayingStateMaybeChanged(wasPlaying);
    }

    private void onPlayingStateMaybeChanged(boolean wasPlaying) {
        boolean playing = isPlaying();
        positionBaseRealtimeMs = clock.elapsedRealtime();
        if (playing != wasPlaying) {
            queueEvent(EVENT_IS_PLAYING_CHANGED, l -> l.onIsPlayingChanged(playing));
            if (playing) {
                scheduleBufferingCheck();
            }
            for (Renderer renderer : renderers) {
                try {
                    if (playing && renderer.getState() == Renderer.STATE_ENABLED) renderer.start();
                    if (!playing && renderer.getState() == Renderer.STATE_STARTED) renderer.stop();
                } catch (ExoPlaybackException e) {
                    handleError(e);
                    return;
                }
            }
        }
        schedulePeriodEnd();
    }

    private void setIsLoading(boolean loading) {
        if (isLoading == loading) return;
        isLoading = loading;
        queueEvent(EVENT_IS_LOADING_CHANGED, l -> l.onIsLoadingChanged(loading));
    }

    /** The period position now: the last base plus the clock time played since, at the playback speed. */
    private long currentPeriodPositionUs() {
        if (activePeriod == null) return periodPositionUs;
        if (!isPlaying()) return periodPositionUs;
        long elapsedUs = (clock.elapsedRealtime() - positionBaseRealtimeMs) * 1000;
        long positionUs = periodPositionUs + Util.getMediaDurationForPlayoutDuration(elapsedUs, playbackParameters.speed);
        long durationUs = activePeriod.durationUs;
        return durationUs != C.TIME_UNSET ? Math.min(positionUs, durationUs) : positionUs;
    }

    private void updatePosition() {
        periodPositionUs = currentPeriodPositionUs();
        positionBaseRealtimeMs = clock.elapsedRealtime();
        if (activePeriod != null) lastWindowPositionUs = toWindowPositionUs(activePeriod, periodPositionUs);
    }

    private long toWindowPositionUs(ActivePeriod active, long periodPositionUs) {
        Timeline child = active.holder.timeline;
        if (child == null) return periodPositionUs;
        child.getPeriod(active.childPeriodIndex, period, false);
        return periodPositionUs + period.positionInWindowUs;
    }

    private long currentWindowPositionUs() {
        ActivePeriod current = activePeriod;
        if (current == null) return pendingWindowPositionUs != C.TIME_UNSET ? pendingWindowPositionUs : lastWindowPositionUs;
        return Math.max(0, toWindowPositionUs(current, currentPeriodPositionUs()));
    }

    private PositionInfo positionInfo() {
        Object windowUid = null;
        Object periodUid = null;
        MediaItem item = null;
        if (!timeline.isEmpty()) {
            timeline.getWindow(getCurrentMediaItemIndex(), window);
            windowUid = window.uid;
            item = window.mediaItem;
            periodUid = timeline.getUidOfPeriod(getCurrentPeriodIndex());
        }
        long positionMs = getCurrentPosition();
        return new PositionInfo(windowUid, getCurrentMediaItemIndex(), item, periodUid, getCurrentPeriodIndex(), positionMs,
                positionMs, C.INDEX_UNSET, C.INDEX_UNSET);
    }

    private void queueDiscontinuity(PositionInfo oldPosition, int reason) {
        PositionInfo newPosition = positionInfo();
        queueEvent(EVENT_POSITION_DISCONTINUITY, l -> l.onPositionDiscontinuity(oldPosition, newPosition, reason));
    }

    /**
     * Period ends come from this clock timer at the period's duration, while Media3 advances by
     * renderer position and reaches ENDED only once the enabled renderers report isEnded.
     */
    private void schedulePeriodEnd() {
        handler.removeCallbacks(periodEndRunnable);
        ActivePeriod current = activePeriod;
        if (current == null || !current.prepared || !isPlaying() || current.durationUs == C.TIME_UNSET) return;
        long remainingUs = current.durationUs - currentPeriodPositionUs();
        long delayMs = Math.max(0, Util.getPlayoutDurationForMediaDuration(remainingUs, playbackParameters.speed) / 1000);
        handler.postDelayed(periodEndRunnable, delayMs);
    }

    /** At the end of a period: the next period of the window, the next window, or ENDED. */
    private void onPeriodEndTimer() {
        ActivePeriod current = activePeriod;
        if (current == null || released) return;
        updatePosition();
        if (periodPositionUs < current.durationUs) {
            schedulePeriodEnd();
            return;
        }
        PositionInfo oldPosition = positionInfo();
        Holder holder = current.holder;
        Timeline child = holder.timeline;
        Timeline.Window childWindow = child.getWindow(0, new Timeline.Window());
        if (current.childPeriodIndex < childWindow.lastPeriodIndex) {
            int next = current.childPeriodIndex + 1;
            releaseActivePeriod();
            startPeriod(holder, next, 0);
            if (activePeriod != null && !activePeriod.prepared && playbackState == STATE_READY) {
                setPlaybackStateInternal(STATE_BUFFERING);
            }
            queueDiscontinuity(oldPosition, DISCONTINUITY_REASON_AUTO_TRANSITION);
        } else if (currentHolderIndex + 1 < playlist.size() || repeatMode != REPEAT_MODE_OFF) {
            int nextHolder = repeatMode == REPEAT_MODE_ONE ? currentHolderIndex
                    : (currentHolderIndex + 1) % playlist.size();
            releaseActivePeriod();
            currentHolderIndex = nextHolder;
            pendingWindowPositionUs = C.TIME_UNSET;
            MediaItem item = getCurrentMediaItem();
            int reason = nextHolder == playlist.indexOf(holder) ? MEDIA_ITEM_TRANSITION_REASON_REPEAT : MEDIA_ITEM_TRANSITION_REASON_AUTO;
            queueEvent(EVENT_MEDIA_ITEM_TRANSITION, l -> l.onMediaItemTransition(item, reason));
            maybeStartCurrentPeriod();
            if ((activePeriod == null || !activePeriod.prepared) && playbackState == STATE_READY) {
                setPlaybackStateInternal(STATE_BUFFERING);
            }
            queueDiscontinuity(oldPosition, DISCONTINUITY_REASON_AUTO_TRANSITION);
        } else {
            periodPositionUs = current.durationUs;
            setPlaybackStateInternal(STATE_ENDED);
        }
        flushEvents();
    }

    /**
     * While playing: waits for data (BUFFERING) at the end of what is buffered. While buffering: surfaces source and
     * period errors, and becomes ready once the period allows it.
     */
    private void onBufferingCheck() {
        if (released || playbackState == STATE_IDLE || playbackState == STATE_ENDED) return;
        if (playbackState == STATE_READY) {
            if (!isPlaying()) return;
            maybeStartRebuffering();
            flushEvents();
            if (playbackState == STATE_READY) handler.postDelayed(bufferingCheckRunnable, BUFFERING_CHECK_INTERVAL_MS);
            return;
        }
        try {
            if (currentHolderIndex < playlist.size()) {
                Holder holder = playlist.get(currentHolderIndex);
                if (holder.prepared) holder.mediaSource.maybeThrowSourceInfoRefreshError();
            }
            ActivePeriod current = activePeriod;
            if (current != null && !current.prepared) current.mediaPeriod.maybeThrowPrepareError();
            if (current != null && current.prepared && current.streams != null) {
                for (SampleStream stream : current.streams) if (stream != null) stream.maybeThrowError();
            }
        } catch (IOException e) {
            handleError(ExoPlaybackException.createForSource(e, errorCodeForIoException(e)));
            flushEvents();
            return;
        } catch (RuntimeException e) {
            handleError(ExoPlaybackException.createForUnexpected(e, PlaybackException.ERROR_CODE_UNSPECIFIED));
            flushEvents();
            return;
        }
        maybeBecomeReady();
        flushEvents();
        if (playbackState == STATE_BUFFERING) handler.postDelayed(bufferingCheckRunnable, BUFFERING_CHECK_INTERVAL_MS);
    }

    private static int errorCodeForIoException(IOException e) {
        if (e instanceof HttpDataSource.InvalidResponseCodeException) return PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS;
        if (e instanceof ParserException) {
            ParserException p = (ParserException) e;
            if (p.dataType == C.DATA_TYPE_MANIFEST) {
                return p.contentIsMalformed ? PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED
                        : PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED;
            }
            return p.contentIsMalformed ? PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED
                    : PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED;
        }
        if (e instanceof DataSourceException) return ((DataSourceException) e).reason;
        if (e instanceof DrmSession.DrmSessionException) return ((DrmSession.DrmSessionException) e).errorCode;
        return PlaybackException.ERROR_CODE_IO_UNSPECIFIED;
    }

    private void handleError(ExoPlaybackException error) {
        ActivePeriod current = activePeriod;
        ExoPlaybackException withPeriod = current != null ? error.copyWithMediaPeriodId(current.playerId) : error;
        updatePosition();
        long windowPositionUs = currentWindowPositionUs();
        releaseActivePeriod();
        pendingWindowPositionUs = windowPositionUs;
        lastWindowPositionUs = windowPositionUs;
        playerError = withPeriod;
        queueEvent(EVENT_PLAYER_ERROR, l -> l.onPlayerErrorChanged(withPeriod));
        queueEvent(EVENT_PLAYER_ERROR, l -> l.onPlayerError(withPeriod));
        setPlaybackStateInternal(STATE_IDLE);
    }

    private void resetRendererPositions() {
        for (Renderer renderer : renderers) {
            if (renderer.getState() == Renderer.STATE_DISABLED) continue;
            try {
                renderer.resetPosition(INITIAL_RENDERER_POSITION_OFFSET_US + periodPositionUs);
            } catch (ExoPlaybackException e) {
                handleError(e);
                return;
            }
        }
    }

    /** Lets every enabled renderer render once at the current position (initializing codecs, first frames). */
    private void renderOnce() {
        long rendererPositionUs = INITIAL_RENDERER_POSITION_OFFSET_US + currentPeriodPositionUs();
        long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
        for (Renderer renderer : renderers) {
            if (renderer.getState() == Renderer.STATE_DISABLED) continue;
            try {
                renderer.render(rendererPositionUs, elapsedRealtimeUs);
            } catch (ExoPlaybackException e) {
                handleError(e);
                return;
            }
        }
    }

    private void disableRenderers() {
        for (Renderer renderer : renderers) {
            if (renderer.getState() == Renderer.STATE_STARTED) renderer.stop();
            if (renderer.getState() == Renderer.STATE_ENABLED) renderer.disable();
        }
        ActivePeriod current = activePeriod;
        if (current != null && current.selectorResult != null) {
            for (ExoTrackSelection selection : current.selectorResult.selections) if (selection != null) selection.disable();
        }
    }

    private void releaseActivePeriod() {
        handler.removeCallbacks(periodEndRunnable);
        ActivePeriod current = activePeriod;
        if (current == null) return;
        disableRenderers();
        activePeriod = null;
        current.releasedPeriod = true;
        current.holder.mediaSource.releasePeriod(current.mediaPeriod);
        analyticsCollector.updateMediaPeriodQueueInfo(ImmutableList.of(), null);
        setIsLoading(false);
    }

    private void sendToRenderers(int trackType, int messageType, @Nullable Object message) {
        for (Renderer renderer : renderers) {
            if (renderer.getTrackType() != trackType) continue;
            try {
                renderer.handleMessage(messageType, message);
            } catch (ExoPlaybackException e) {
                handleError(e);
            }
        }
    }

    /** Receives renderer events on the application looper and passes them to analytics and player listeners. */
    private final class ComponentListener implements VideoRendererEventListener, AudioRendererEventListener {
        @Nullable DecoderCounters videoCounters;
        @Nullable DecoderCounters audioCounters;

        @Override public void onVideoEnabled(DecoderCounters counters) { videoCounters = counters; analyticsCollector.onVideoEnabled(counters); }

        @Override
        public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            analyticsCollector.onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
        }

        @Override
        public void onVideoInputFormatChanged(Format format, @Nullable DecoderReuseEvaluation evaluation) {
            analyticsCollector.onVideoInputFormatChanged(format, evaluation);
        }

        @Override public void onDroppedFrames(int count, long elapsedMs) { analyticsCollector.onDroppedFrames(count, elapsedMs); }

        @Override
        public void onVideoSizeChanged(VideoSize newVideoSize) {
            videoSize = newVideoSize;
            // Listeners get this directly, with no onEvents call, while Media3 also flags
            // EVENT_VIDEO_SIZE_CHANGED in onEvents.
            for (Player.Listener listener : listeners) listener.onVideoSizeChanged(newVideoSize);
        }

        @Override
        public void onRenderedFirstFrame(Object output, long renderTimeMs) {
            analyticsCollector.onRenderedFirstFrame(output, renderTimeMs);
            if (output == videoOutput) {
                // As with video size, no onEvents follows, while Media3 flags
                // EVENT_RENDERED_FIRST_FRAME.
                for (Player.Listener listener : listeners) listener.onRenderedFirstFrame();
            }
        }

        @Override public void onVideoDecoderReleased(String name) { analyticsCollector.onVideoDecoderReleased(name); }
        @Override public void onVideoDisabled(DecoderCounters counters) { analyticsCollector.onVideoDisabled(counters); }
        @Override public void onVideoCodecError(Exception e) { analyticsCollector.onVideoCodecError(e); }
        @Override public void onAudioEnabled(DecoderCounters counters) { audioCounters = counters; analyticsCollector.onAudioEnabled(counters); }

        @Override
        public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            analyticsCollector.onAudioDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
        }

        @Override
        public void onAudioInputFormatChanged(Format format, @Nullable DecoderReuseEvaluation evaluation) {
            analyticsCollector.onAudioInputFormatChanged(format, evaluation);
        }

        @Override public void onAudioDecoderReleased(String name) { analyticsCollector.onAudioDecoderReleased(name); }
        @Override public void onAudioDisabled(DecoderCounters counters) { analyticsCollector.onAudioDisabled(counters); }
        @Override public void onAudioSinkError(Exception e) { analyticsCollector.onAudioSinkError(e); }
        @Override public void onAudioCodecError(Exception e) { analyticsCollector.onAudioCodecError(e); }
    }
}
