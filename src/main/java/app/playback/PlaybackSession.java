/*
 * Runs one playback session on a Media3 ExoPlayer: player and analytics callbacks are filtered by
 * isCurrentEvent, folded into a string status, track lists, a timeline and Metrics, and sent out
 * as Snapshot, Failure, FirstFrameEvent and RetryEvent objects through eventSink. Control enters
 * through play, pause, dispose, selectAudioTrack, setVideoConstraint and the periodic checkHealth;
 * play and reloadLiveStream reach prepare, which may put a placeholder decoder surface in front of
 * the real one. rtmp and rtmps sources take their own path: each media item is tagged with
 * sessionId, and reconnects are scheduled through updateReconnect and cancelReconnect. Other
 * sources rely on the stall watchdog and on checkHealth's downgrade, speed and live-edge actions.
 * The player field must be assigned before any method that reads it runs; outside dispose's null
 * guard, each such read throws an uninitialized-property exception otherwise.
 */
package app.playback;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.video.PlaceholderSurface;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.SetsKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.RangesKt;
import kotlin.sequences.DistinctSequence;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.FlatteningSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.sequences.TransformingSequence;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import app.android.protocol.*;

import java.net.UnknownHostException;
import app.tls.AmfIo;
import util.SharedHelpers;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implements both listener interfaces. The Player.Listener onPlayerError only watches for error
 * code 1003 (PlaybackException.ERROR_CODE_TIMEOUT). Every AnalyticsListener callback overridden
 * here first passes its EventTime through isCurrentEvent, so events from a replaced media item, an
 * old RTMP session id, or a disposed, muted or detached session change nothing.
 */
public final class PlaybackSession implements Player.Listener, AnalyticsListener {
    public final Context context;
    public final SessionIdentity identity;
    public final AndroidSourceMessage source;
    public final LoadOptionsMessage loadOptions;
    public final PlayerConfiguration config;
    public final Handler mainHandler;
    public final SurfaceSwitcher surfaceState;
    /**
     * Receives every event object the session emits (Failure, FirstFrameEvent, Snapshot,
     * RetryEvent); each is handed over by a direct invoke on the thread running the emitting
     * method.
     */
    public final Function1 eventSink;
    /**
     * Shared RTMP recovery state. Its attempts counter drives both the backoff table in
     * updateReconnect and the three-attempt limit in checkLiveLatency, and its sessionCounter
     * supplies each new sessionId in cancelReconnect.
     */
    public final RtmpRecovery rtmpRecovery;
    /**
     * Called by reloadLiveStream after the old track lists are cleared and before the replacement
     * media item is built.
     */
    public final Function0 resetEpoch;
    public final DrmSessionManager drmSessionManager;
    public final ByteCounter bytesReceived;
    /**
     * Starts true and turns false in three cases: an action run through runOnPlayer throws,
     * detaching the surface or releasing the player throws in dispose, or Player.Listener reports
     * error code 1003. Once it is false, every later runOnPlayer call throws
     * PlayerException(PLATFORM_FAILURE) and dispose returns false.
     */
    public final Ref.BooleanRef healthFlag;
    /**
     * Holds a LifecycleState whose playbackIntended and focusPaused flags gate playWhenReady,
     * reconnects and live-latency checks; applyEvent moves the state and returns a ReleaseMode
     * that the focus handlers branch on.
     */
    public final StateSlot lifecycle;
    public final AndroidDeviceProfile deviceProfile;
    public final ParametersTrackSelector trackSelector;
    /**
     * Result of the last track resolution. A non-null quality means a video quality is fixed. That
     * turns off both automatic downgrade paths (nextLowerBitrate and the decoder-init retry) and
     * keeps the track lists when the player reports no groups.
     */
    public FixedVideoState selectionState;
    public final AndroidDecoderPolicy decoderPolicy;
    /**
     * Queried once at construction. getDecoderType on it decides whether a decoder counts as
     * HARDWARE, both when deciding to drop the placeholder surface and when filling snapshots.
     */
    public final CodecList decoderRegistry;
    /**
     * Present only with a DRM session manager; a secure session fails unless the initialized
     * decoder's name is in this list's key set and is typed HARDWARE.
     */
    public final SessionStatsOrDecoderList hardwareDecoders;
    /**
     * True only for NETWORK sources whose scheme is rtmp or rtmps. It switches the session to
     * sessionId-tagged items, reloadLiveStream-based opening and the RTMP reconnect path, and
     * disables the stall watchdog and most of checkHealth.
     */
    public final boolean isLiveNetwork;
    /**
     * True when the source's network policy kind is MANAGED; such sessions get no stall watchdog,
     * no decoder-init downgrade and no checkHealth reconnect.
     */
    public final boolean isManaged;
    public final MediaSourceBuilder sourceBuilder;
    public final BufferProfileLoadControl abrController;
    public final boolean isDashSource;
    /**
     * Non-null only for DASH sources without DRM; buildTimeline only tests whether it is non-null
     * to decide whether positions are clamped to the duration.
     */
    public final Ref.ObjectRef manifestState;
    /**
     * Starts true and must still be true for checkHealth to apply a speed change, live-edge jump
     * or reconnect.
     */
    public final Ref.BooleanRef pendingFlagA;
    /**
     * Set by updateReconnect when an RTMP session is suspended after becoming ready with recovery
     * enabled, and cleared by reloadLiveStream. While it is set, checkLiveLatency reloads the
     * stream once the session runs unsuspended in low-latency mode.
     */
    public final Ref.BooleanRef pendingFlagB;
    public final Ref.ObjectRef retryBudget;
    /**
     * Source class read by liveState, checkHealth and abrProfile to pick live handling and buffer
     * profiles; it starts as NETWORK_VOD.
     */
    public SourceType sourceType;
    /**
     * String status: idle, opening, buffering, ready, playing, paused, completed or error. Once it
     * is error, the state-change handlers and pause keep it. Only explicit assignments replace it,
     * such as those in play, reloadLiveStream and the RTMP recovery in onPlayerError.
     * publishSnapshot maps unlisted values such as opening to LOADING.
     */
    public String playbackState;
    /**
     * Metrics holder. metrics is the current Metrics value, always replaced through copy rather
     * than changed in place. openedAtOrRegistry is the open time that time-to-ready and
     * time-to-first-frame are measured from. rebufferStartOrDecoders is the start of an open
     * rebuffer, or null.
     */
    public SessionStatsOrDecoderList statsCollector;
    /**
     * Elapsed-realtime start of the decoder watch, set by prepare. Long.MAX_VALUE, as after
     * construction, pause and reloadLiveStream, makes onVideoDecoderInitialized ignore every
     * event.
     */
    public long decoderWatchStart;
    /**
     * User limits from setVideoConstraint; each null field means no user limit, and
     * applyVideoConstraints takes the smaller of each one and the device limit.
     */
    public QualityConstraint trackConstraints;
    /**
     * Distinct video bitrates in descending order, rebuilt on every accepted track change;
     * nextLowerBitrate and the decoder-init downgrade take the first entry below the current
     * bitrate.
     */
    public List availableBitrates;
    /**
     * Frames per second that checkHealth uses to estimate how many frames a window should show; it
     * stays 30 until a video format reports a positive rate.
     */
    public float frameRateTarget;
    /**
     * The speed checkHealth treats as normal: speed actions only apply while it is exactly 1.0,
     * and a live-edge jump resets the player to it.
     */
    public float playbackSpeed;
    /**
     * Per-session bookkeeping for checkHealth: the count of consecutive unhealthy windows, the
     * last downgrade time checked through mayDowngrade, and the last live-edge jump time.
     */
    public final HealthCheckState abrState;
    /**
     * Posted 3000 ms after a transient focus loss that keeps resources; cancelFocusLossTimeout
     * removes it on focus gain, user pause, pause and dispose.
     */
    public final FocusGraceTimeout focusLossRunnable;
    /**
     * Single watchdog, armed per phase by updateStallWatchdog, whose timers are scheduled through
     * a SessionCallback of kind 1. It is disarmed from pause, dispose, error handling and whenever
     * the arming conditions fail.
     */
    public final StallWatchdog stallWatchdog;
    /**
     * Geometry and coverage staged per period uid as Pair values. onTracksChanged moves the entry
     * for the playing period into periodGeometry and periodCoverage and drops entries for earlier
     * periods; pause and reloadLiveStream clear it.
     */
    public final LinkedHashMap pendingPeriodGeometry;
    /**
     * Its videoLoadGeneration AtomicLong is incremented by pause, dispose and reloadLiveStream.
     */
    public final observers.PlaybackObserver positionPoller;
    /**
     * Latest TrackMessage lists from onTracksChanged. publishSnapshot copies them into each
     * snapshot, and reloadLiveStream empties them (the video list only when no quality is fixed).
     */
    public Object audioTracks;
    public Object videoTracks;
    /**
     * Periodic tick that every play removes and then posts again, so at most one copy is queued;
     * pause removes it.
     */
    public final PeriodicSessionTick retryRunnableTask;

    /**
     * Not set by the constructor; every read is guarded and throws an uninitialized-property
     * exception while the field is still null.
     */
    public ExoPlayer player;
    /**
     * Tag on RTMP media items and the id isCurrentEvent compares those tags to. It is declared
     * volatile and is replaced from rtmpRecovery.sessionCounter by cancelReconnect.
     */
    public volatile long sessionId;
    /**
     * True from the placeholder attach in prepare until releaseDecoderSurface, and checked by
     * prepare so only one placeholder is attached at a time.
     */
    public boolean usingDecoderSurface;
    /**
     * Reconnect task waiting to run. A suspend only removes the posted wrapper, so this stays set
     * and updateReconnect posts it again with the remaining delay; in this class only
     * cancelReconnect clears it.
     */
    public TextureReleaseTask pendingReconnect;
    /**
     * Handler-posted wrapper around pendingReconnect, or null whenever nothing is posted.
     */
    public PostedReconnect reconnectRunnable;
    /**
     * Elapsed-realtime moment the posted reconnect is due; updateReconnect uses it to compute the
     * remaining delay on suspend.
     */
    public long reconnectDeadline;
    /**
     * Delay for the next post: the backoff step when the reconnect is first scheduled, or the time
     * still remaining when it was suspended.
     */
    public long reconnectDelayMs;
    /**
     * Recoverable RTMP failure from onPlayerError, waiting for updateReconnect to turn it into a
     * scheduled reconnect; while it is set, checkLiveLatency does nothing.
     */
    public PlayerIOException pendingFailure;
    public YlAudioIntent trackOverride;
    /**
     * Chosen by liveState the first time a qualifying live snapshot is built and fixed afterwards;
     * LOW_LATENCY is what enables checkHealth's live-edge actions and the RTMP latency reloads.
     */
    public LivePlaybackMode liveMode;
    public Long committedRequestId;
    public boolean forceLive;
    /**
     * When true, events are ignored, play does nothing, and selectAudioTrack throws SESSION_STALE.
     */
    public boolean detached;
    /**
     * Suppresses both snapshots and event handling, since isCurrentEvent rejects every event while
     * it is set.
     */
    public boolean snapshotsMuted;
    public boolean disposed;
    /**
     * Set on the first READY state and cleared by reloadLiveStream. Until then buffering reports
     * opening, rebuffers are not counted, and checkHealth does nothing for non-RTMP sources.
     */
    public boolean hasBecomeReady;
    /**
     * Counts buffering entries after the first READY. Together with rebufferStartedAt and
     * totalRebufferMs it forms a second rebuffer tracker, kept on SystemClock and used by
     * checkHealth, separate from the statsCollector metrics.
     */
    public int rebufferCount;
    public Long rebufferStartedAt;
    public long totalRebufferMs;
    public int reconnectCount;
    /**
     * Running total from onDroppedVideoFrames, including negative counts that the metrics copy
     * skips.
     */
    public int droppedFrames;
    public String decoderName;
    /**
     * Downgrade ceiling set by checkHealth or the decoder-init retry; applyVideoConstraints
     * combines it with the user's maxBitrate by taking the lower one.
     */
    public Integer bitrateCap;
    /**
     * Counts decoder-init downgrades; the retry in onPlayerError only runs while it is 0.
     */
    public int downgradeCount;
    /**
     * Bitrate of the first selected video track at the last track change, or null when no video
     * track is selected or its bitrate is unknown.
     */
    public Integer selectedBitrate;
    public ErrorKind errorKind;
    /**
     * Start of the current health window, set lazily by checkHealth and reset by
     * resetHealthWindow.
     */
    public Long windowStart;
    public PlaybackException playbackError;
    /**
     * Counter values at the window start; checkHealth subtracts them to get per-window dropped
     * frames, rebuffers and rebuffer time.
     */
    public int baselineDroppedFrames;
    public int baselineRebufferCount;
    public long baselineRebufferMs;
    /**
     * Time of the last unforced health check; unforced checks run at most once per 1000 ms.
     */
    public long lastHealthCheckAt;
    public boolean isActive;
    /**
     * Position saved by pause, which play seeks back to after re-preparing; buildTimeline also
     * reports it while the session is inactive.
     */
    public long resumePositionMs;
    /**
     * Set by pause when the live offset was at most 2000 ms, so play seeks to the default position
     * instead of resumePositionMs; cleared after use.
     */
    public boolean resumeAtLiveEdge;
    /**
     * Incremented by dispose and reloadLiveStream; each ErrorReporter that updateStallWatchdog
     * builds captures the value current when it is armed.
     */
    public long generation;
    /**
     * Set by the first qualifying rendered frame and cleared by reloadLiveStream; until it is set,
     * the watchdog runs in its first-frame phase.
     */
    public boolean firstFrameRendered;
    /**
     * periodGeometry and periodCoverage come from the staged entry of the playing period.
     * resolveGeometry returns periodGeometry only where periodCoverage covers the position, and
     * publishSnapshot stores each result in publishedGeometry.
     */
    public VideoGeometryMessage periodGeometry;
    /**
     * Last non-empty DASH tracks; currentTracks falls back to them when the player reports only
     * gap groups.
     */
    public Tracks lastDashTracks;
    public VideoCoverage periodCoverage;
    public VideoGeometryMessage publishedGeometry;

    /**
     * Probes memory, ABI, SDK level and the default display to build the device profile. It then
     * wires the track selector, the media source builder, the load control and the helper tasks.
     * The constructor leaves the player field unset.
     */
    public PlaybackSession(Context context, SessionIdentity identity, AndroidSourceMessage source, LoadOptionsMessage loadOptions, PlayerConfiguration config, Handler mainHandler, SurfaceSwitcher surfaceState, Function1 eventSink, RtmpRecovery rtmpRecovery, Function0 resetEpoch, DrmSessionManager drmSessionManager, ByteCounter bytesReceived) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(identity, "identity");
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(loadOptions, "loadOptions");
        Intrinsics.checkNotNullParameter(rtmpRecovery, "rtmpRecovery");
        this.context = context;
        this.identity = identity;
        this.source = source;
        this.loadOptions = loadOptions;
        this.config = config;
        this.mainHandler = mainHandler;
        this.surfaceState = surfaceState;
        this.eventSink = eventSink;
        this.rtmpRecovery = rtmpRecovery;
        this.resetEpoch = resetEpoch;
        this.drmSessionManager = drmSessionManager;
        this.bytesReceived = bytesReceived;
        Ref.BooleanRef health = new Ref.BooleanRef();
        health.element = true;
        this.healthFlag = health;
        StateSlot lifecycleHolder = new StateSlot();
        lifecycleHolder.value = new LifecycleState(false, false, false, false);
        this.lifecycle = lifecycleHolder;
        Object systemService = context.getSystemService("activity");
        ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
        ActivityManager.MemoryInfo memoryInfo;
        if (activityManager != null) {
            memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
        } else {
            memoryInfo = null;
        }
        Long totalMemory;
        if (memoryInfo != null) {
            long totalMem = memoryInfo.totalMem;
            totalMemory = totalMem;
            // A non-positive total counts as unknown, which keeps the device out of both
            // memory-based tier checks.
            if (totalMem <= 0L) {
                totalMemory = null;
            }
        } else {
            totalMemory = null;
        }
        // Without an ActivityManager the memory class is reported as 0.
        int memoryClass = activityManager != null ? activityManager.getMemoryClass() : 0;
        Boolean is64Bit = android.os.Process.is64Bit();
        int sdkInt = Build.VERSION.SDK_INT;
        YlDeviceSignals deviceSignals = new YlDeviceSignals(totalMemory, memoryClass, is64Bit, sdkInt);
        Object windowService = context.getSystemService("window");
        WindowManager windowManager = windowService instanceof WindowManager ? (WindowManager) windowService : null;
        Display defaultDisplay = windowManager != null ? windowManager.getDefaultDisplay() : null;
        DisplayMetrics displayMetrics;
        if (defaultDisplay != null) {
            displayMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(displayMetrics);
        } else {
            displayMetrics = null;
        }
        // 2 GiB and 4 GiB of total memory separate the device tiers
        DeviceTier deviceTier = totalMemory != null && totalMemory.longValue() <= 2147483648L || is64Bit.equals(Boolean.FALSE) || sdkInt < 28 ? DeviceTier.CONSTRAINED
                : totalMemory != null && totalMemory.longValue() >= 4294967296L && is64Bit.equals(Boolean.TRUE) && sdkInt >= 29 ? DeviceTier.CAPABLE
                : DeviceTier.STANDARD;
        // Non-positive pixel sizes count as unknown; applyVideoConstraints then uses
        // Integer.MAX_VALUE for that side of the viewport.
        Integer displayWidth;
        if (displayMetrics != null) {
            int widthPixels = displayMetrics.widthPixels;
            displayWidth = widthPixels;
            if (widthPixels <= 0) {
                displayWidth = null;
            }
        } else {
            displayWidth = null;
        }
        Integer displayHeight;
        if (displayMetrics != null) {
            int heightPixels = displayMetrics.heightPixels;
            displayHeight = heightPixels;
            if (heightPixels <= 0) {
                displayHeight = null;
            }
        } else {
            displayHeight = null;
        }
        Double refreshRate;
        if (defaultDisplay != null) {
            double rate = defaultDisplay.getRefreshRate();
            refreshRate = rate;
            // The negated comparison turns NaN, zero and negative rates all into null.
            if (!(rate > 0.0)) {
                refreshRate = null;
            }
        } else {
            refreshRate = null;
        }
        // Under the tier rule above, a 3 GiB, 64-bit device on SDK 30 fails the constrained test
        // (3 GiB is above 2 GiB) and the capable test (below 4 GiB), so it is STANDARD. A device
        // with unknown memory can still be CONSTRAINED through 32-bit or an SDK below 28, but
        // never CAPABLE.
        this.deviceProfile = new AndroidDeviceProfile(deviceSignals, deviceTier, displayWidth, displayHeight, refreshRate);
        ParametersTrackSelector selector = new ParametersTrackSelector(context);
        selector.trackFilter = new TrackListFunction(6);
        this.trackSelector = selector;
        this.selectionState = new FixedVideoState(null, 7);
        // DRM always forces HARDWARE_REQUIRED. Otherwise config.decoderPolicy must be the exact
        // name of an AndroidDecoderPolicy constant, or valueOf throws IllegalArgumentException and
        // construction fails.
        this.decoderPolicy = drmSessionManager != null ? AndroidDecoderPolicy.HARDWARE_REQUIRED : AndroidDecoderPolicy.valueOf(config.decoderPolicy);
        this.decoderRegistry = CodecListLoader.queryCodecs();
        this.hardwareDecoders = drmSessionManager != null ? new SessionStatsOrDecoderList(this.decoderRegistry) : null;
        boolean isRtmp;
        if (source.kind == AndroidSourceKind.NETWORK) {
            Set schemes = SetsKt.setOf(new String[]{"rtmp", "rtmps"});
            // The scheme is the text before the first ':' (the whole locator when there is none),
            // lowercased with Locale.ROOT; a locator starting "RTMPS:" yields rtmps and counts as
            // RTMP.
            String scheme = StringsKt.substringBefore(source.locator, ':', source.locator).toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(scheme, "toLowerCase(...)");
            isRtmp = schemes.contains(scheme);
        } else {
            isRtmp = false;
        }
        this.isLiveNetwork = isRtmp;
        // An RTMP stream is live whatever its media item says, and its item is tagged with the open id.
        this.forceLive = isRtmp;
        NetworkPolicy ownership = source.networkPolicy;
        this.isManaged = (ownership != null ? ownership.kind : null) == NetworkPolicyKind.MANAGED;
        // The builder gets the source, the network config, the DRM manager, the byte counter and a
        // SessionCallback of kind 0 that points back into this session.
        MediaSourceBuilder builder = new MediaSourceBuilder(source, config.network, drmSessionManager, bytesReceived, new SessionCallback(this, 0));
        // Replaces the filter set just above: the selector now consults the builder's
        // isDashGapGroup for each TrackGroup.
        selector.trackFilter = new app.util.BoundFunctionReference(1, builder, MediaSourceBuilder.class, "isDashGapGroup", "isDashGapGroup(Landroidx/media3/common/TrackGroup;)Z", 0, 0, 6);
        this.sourceBuilder = builder;
        SourceType initialClass = SourceType.NETWORK_VOD;
        String latencyMode = config.bufferMode;
        // The initial load control uses the profile for the NETWORK_VOD class and the configured
        // buffer mode; liveState may later switch it through abrProfile.
        BufferProfile latencyProfile = SharedHelpers.resolveBufferProfile(deviceTier, initialClass, new BufferRequest(latencyMode, null, null, null));
        this.abrController = new BufferProfileLoadControl(latencyProfile);
        // A source is DASH when its format says so, or when its locator, cut before the first '?'
        // and then before the first '#', ends in .mpd after lowercasing. "a/Manifest.MPD?x=1#t"
        // counts; "a/list.mpd.txt" does not.
        boolean dashSource = source.format == ContainerFormat.DASH || StringsKt.endsWith(StringsKt.substringBefore(StringsKt.substringBefore(source.locator, '?', source.locator), '#', StringsKt.substringBefore(source.locator, '?', source.locator)).toLowerCase(Locale.ROOT), ".mpd", false);
        this.isDashSource = dashSource;
        Ref.ObjectRef manifest;
        // Only DASH without DRM gets the manifest holder; its presence is what turns on duration
        // clamping in buildTimeline.
        if (dashSource && drmSessionManager == null) {
            manifest = new Ref.ObjectRef();
            manifest.element = null;
        } else {
            manifest = null;
        }
        this.manifestState = manifest;
        Ref.BooleanRef flagA = new Ref.BooleanRef();
        flagA.element = true;
        this.pendingFlagA = flagA;
        this.pendingFlagB = new Ref.BooleanRef();
        this.retryBudget = new Ref.ObjectRef();
        this.sourceType = initialClass;
        this.playbackState = "idle";
        this.statsCollector = new SessionStatsOrDecoderList(24);
        this.decoderWatchStart = Long.MAX_VALUE;
        this.trackConstraints = new QualityConstraint(null, null, null);
        EmptyList emptyList = EmptyList.INSTANCE;
        this.availableBitrates = emptyList;
        this.frameRateTarget = 30.0f;
        this.playbackSpeed = 1.0f;
        this.abrState = new HealthCheckState(7, (byte) 0);
        this.focusLossRunnable = new FocusGraceTimeout(21, this);
        SessionCallback watchdogCallback = new SessionCallback(this, 1);
        StallWatchdog watchdog = new StallWatchdog(0);
        watchdog.scheduler = watchdogCallback;
        this.stallWatchdog = watchdog;
        this.pendingPeriodGeometry = new LinkedHashMap<>();
        this.positionPoller = new observers.PlaybackObserver(new CallbackAdapter(3, this), new VideoOutputHandler(3, this, PlaybackSession.class, "onVideoOutput", "onVideoOutput(Ljava/lang/Object;Ldev/beltezo/yl_player_android/pigeon/AndroidVideoGeometryMessage;Ldev/beltezo/yl_player_android/YlDashVideoCoverage;)V", 0, 0));
        this.audioTracks = emptyList;
        this.videoTracks = emptyList;
        this.retryRunnableTask = new PeriodicSessionTick(2, this);
    }

    /**
     * Runs a SurfaceAction through runOnPlayer (kind 0 attaches here, kind 1 detaches in
     * detachSurface), so a throw clears the health flag and comes out as
     * PlayerException(PLATFORM_FAILURE). Callers update surfaceState.currentSurface themselves
     * after the call returns.
     */
    public static final void attachSurface(PlaybackSession playbackSession, Surface surface) {
        playbackSession.getClass();
        playbackSession.runOnPlayer(new SurfaceAction(playbackSession, surface, 0));
    }

    public static final void detachSurface(PlaybackSession playbackSession, Surface surface) {
        playbackSession.getClass();
        playbackSession.runOnPlayer(new SurfaceAction(playbackSession, surface, 1));
    }

    /**
     * Builds the snapshot timeline from player state, or from resumePositionMs while inactive.
     * Duration is null for RTMP or when the player reports it unset or negative. Positions are
     * clamped into the duration only for DASH without DRM, and the buffered position never falls
     * below the position. RTMP is always live and never seekable. The player must be assigned even
     * while inactive, since duration and the live flag are still read from it.
     */
    public final TimelineMessage buildTimeline() {
        AndroidDvrWindowMessage seekRange = null;
        long position;
        if (this.isActive) {
            ExoPlayer exoPlayer = this.player;
            if (exoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            position = Math.max(0L, exoPlayer.getCurrentPosition());
        } else {
            position = this.resumePositionMs;
        }
        boolean isRtmp = this.isLiveNetwork;
        Long duration;
        if (!isRtmp) {
            ExoPlayer exoPlayer = this.player;
            if (exoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            long durationMs = exoPlayer.getDuration();
            duration = durationMs;
            if (durationMs == C.TIME_UNSET || durationMs < 0L) {
                duration = null;
            }
        } else {
            duration = null;
        }
        // DASH positions are clamped to the known duration
        Number dashLimit;
        if (this.manifestState != null) {
            dashLimit = duration;
        } else {
            dashLimit = null;
        }
        // Example: a DASH item 60000 ms long reporting position 60400 gives 60000; without the
        // manifest holder, 60400 passes through.
        long clampedPosition = dashLimit != null ? Math.min(position, dashLimit.longValue()) : position;
        long buffered;
        if (this.isActive) {
            ExoPlayer exoPlayer = this.player;
            if (exoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            buffered = Math.max(clampedPosition, exoPlayer.getBufferedPosition());
        } else {
            buffered = clampedPosition;
        }
        boolean live;
        if (!this.forceLive) {
            Player exoPlayer = this.player;
            if (exoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            live = exoPlayer.isCurrentMediaItemLive();
        } else {
            live = true;
        }
        Long liveOffset = liveOffsetMs();
        long clampedBuffered = dashLimit != null ? Math.min(buffered, dashLimit.longValue()) : buffered;
        boolean dynamic;
        if (!isRtmp) {
            Player exoPlayer = this.player;
            if (exoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            dynamic = exoPlayer.isCurrentMediaItemSeekable();
        } else {
            dynamic = false;
        }
        // At 1500 ms behind the edge this is true, at 2500 ms false; non-live items or an unknown
        // offset give null.
        Boolean atLiveEdge = live && liveOffset != null ? Boolean.valueOf(liveOffset.longValue() <= 2000L) : null;
        if (live) {
            Player exoPlayer = this.player;
            if (exoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            // A seek range is offered only for live streams the player reports as seekable that
            // also have a known duration.
            if (exoPlayer.isCurrentMediaItemSeekable() && duration != null) {
                seekRange = new AndroidDvrWindowMessage(0L, duration);
            }
        }
        return new TimelineMessage(clampedPosition, duration, clampedBuffered, dynamic, live, atLiveEdge, liveOffset, seekRange);
    }

    /**
     * Returns the staged geometry of the playing period only while the current position lies
     * inside one of the coverage ranges. Gap-only track lists, an empty timeline, or a position
     * outside every range give null. With no coverage at all, periodGeometry is returned unchecked
     * and may itself be null. The position is taken relative to the period start in microseconds
     * and compared as a Rational in seconds; Math.multiplyExact throws ArithmeticException if the
     * conversion overflows.
     */
    public final VideoGeometryMessage resolveGeometry() {
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        // getCurrentTracks() checks the application thread itself.
        Tracks currentTracks = exoPlayer.getCurrentTracks();
        Intrinsics.checkNotNullExpressionValue(currentTracks, "getCurrentTracks(...)");
        if (!allGroupsAreGaps(currentTracks)) {
            VideoCoverage coverage = this.periodCoverage;
            if (coverage == null) {
                return this.periodGeometry;
            }
            ExoPlayer player = this.player;
            if (player == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            Timeline timeline = player.getCurrentTimeline();
            Intrinsics.checkNotNullExpressionValue(timeline, "getCurrentTimeline(...)");
            if (!timeline.isEmpty()) {
                ExoPlayer sessionPlayer = this.player;
                if (sessionPlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                int periodIndex = sessionPlayer.getCurrentPeriodIndex();
                Timeline.Period periodHolder = new Timeline.Period();
                int low = 0;
                Timeline.Period period = timeline.getPeriod(periodIndex, periodHolder, false);
                Intrinsics.checkNotNullExpressionValue(period, "getPeriod(...)");
                ExoPlayer currentPlayer = this.player;
                if (currentPlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                long positionUs = Math.multiplyExact(currentPlayer.getCurrentPosition(), 1000L) - period.positionInWindowUs;
                VideoGeometryMessage geometry = this.periodGeometry;
                Rational origin = Rational.ZERO;
                Rational position = Rational.Companion.of(positionUs, 1000000L);
                List segments = coverage.ranges;
                int high = segments.size();
                // Binary search for the last segment starting at or before the position
                while (low < high) {
                    int middle = (low + high) >>> 1;
                    if (((TimeRange) segments.get(middle)).start.compareTo(position) <= 0) {
                        low = middle + 1;
                        continue;
                    }
                    high = middle;
                }
                // The ranges must be sorted by start for the search above. Example with ranges [0
                // s, 2 s) and [5 s, 8 s): at 6 s the search ends at 2, so [5 s, 8 s) is the
                // candidate, and 6 s < 8 s returns the geometry. At 3 s it picks [0 s, 2 s); 3 s
                // is past that range's end, so the result is null.
                if (low > 0) {
                    low--;
                    if (position.compareTo(((TimeRange) segments.get(low)).end) < 0) {
                        return geometry;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only error code 1003 (PlaybackException.ERROR_CODE_TIMEOUT) matters here. It clears the
     * health flag without any event filtering, so dispose reports false and later surface actions
     * throw; classification and events come from the AnalyticsListener overload.
     */
    @Override
    public final void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        if (error.errorCode == 1003) {
            this.healthFlag.element = false;
        }
    }

    /**
     * Checks each newly initialized video decoder against the DRM and decoder policies. Events
     * older than the last prepare are ignored, and a MAX_VALUE watch start rejects all of them. A
     * secure session fails with SECURE_DECODER_UNAVAILABLE when the decoder is missing from the
     * hardware list or is not typed HARDWARE. Otherwise the name is recorded, and
     * hardware-required playback with a non-hardware decoder fails with DECODER_UNAVAILABLE. Each
     * failure sets status error, pauses the player and emits Failure.
     */
    @Override
    public final void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName, long initializedAtMs, long initializationDurationMs) {
        Intrinsics.checkNotNullParameter(decoderName, "decoderName");
        if (!isCurrentEvent(eventTime) || initializedAtMs < this.decoderWatchStart) {
            return;
        }
        AndroidDecoderType hardwareType = AndroidDecoderType.HARDWARE;
        Function1 sink = this.eventSink;
        SessionStatsOrDecoderList hardware = this.hardwareDecoders;
        if (hardware != null && (!((ConcurrentHashMap.KeySetView) hardware.rebufferStartOrDecoders).contains(decoderName) || ((CodecList) hardware.openedAtOrRegistry).getDecoderType(decoderName) != hardwareType)) {
            this.playbackState = "error";
            ErrorKind kind = this.errorKind = ErrorKind.SECURE_DECODER_UNAVAILABLE;
            Player exoPlayer = this.player;
            if (exoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            exoPlayer.pause();
            sink.invoke(new Failure(kind, null));
            return;
        }
        // The name is recorded before the hardware check, so even a decoder that leads to
        // DECODER_UNAVAILABLE shows in the snapshot published below.
        this.decoderName = decoderName;
        // A hardware decoder no longer needs the placeholder decoder surface, so the real output
        // surface is reattached; any other decoder fails only hardware-required playback.
        if (this.decoderRegistry.getDecoderType(decoderName) == hardwareType) {
            releaseDecoderSurface();
        } else if (this.decoderPolicy == AndroidDecoderPolicy.HARDWARE_REQUIRED) {
            this.playbackState = "error";
            ErrorKind kind = this.errorKind = ErrorKind.DECODER_UNAVAILABLE;
            Player exoPlayer = this.player;
            if (exoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            exoPlayer.pause();
            sink.invoke(new Failure(kind, null));
        }
        publishSnapshot();
    }

    /**
     * Tracks play/pause changes while the session is active; starting to play while focus-paused
     * counts as regained focus. Status changes only in STATE_READY, so a buffering stall does not
     * flip it to paused, and error is never overwritten. Reconnect and watchdog state are
     * refreshed afterwards, since they depend on the lifecycle and playWhenReady.
     */
    @Override
    public final void onIsPlayingChanged(AnalyticsListener.EventTime eventTime, boolean isPlaying) {
        if (!isCurrentEvent(eventTime) || !this.isActive) {
            return;
        }
        if (isPlaying) {
            StateSlot lifecycleHolder = this.lifecycle;
            if (((LifecycleState) lifecycleHolder.value).focusPaused) {
                cancelFocusLossTimeout();
                lifecycleHolder.applyEvent(LifecycleEvent.FOCUS_GAIN);
            }
        }
        updateReconnect();
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        if (exoPlayer.getPlaybackState() == Player.STATE_READY) {
            String status = this.playbackState;
            Intrinsics.checkNotNullParameter(status, "currentStatus");
            if (!status.equals("error")) {
                if (isPlaying) {
                    status = "playing";
                } else {
                    status = "paused";
                }
            }
            this.playbackState = status;
            publishSnapshot();
        }
        updateStallWatchdog();
    }

    /**
     * Maps Media3 play-when-ready reasons onto lifecycle events. Reason 2 (audio focus loss) is a
     * transient focus loss; when the lifecycle keeps resources, the focus-loss task is posted for
     * 3000 ms after any earlier copy is removed. Reason 3 (audio becoming noisy) counts as a user
     * pause. Regaining playWhenReady while focus-paused is a focus gain. Reconnect and watchdog
     * state are refreshed for every accepted change.
     */
    @Override
    public final void onPlayWhenReadyChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int reason) {
        if (!isCurrentEvent(eventTime)) {
            return;
        }
        StateSlot lifecycleHolder = this.lifecycle;
        if (!playWhenReady && reason == 2) {
            if (lifecycleHolder.applyEvent(LifecycleEvent.FOCUS_TRANSIENT_LOSS) == ReleaseMode.PAUSE_KEEP_RESOURCES) {
                cancelFocusLossTimeout();
                this.mainHandler.postDelayed(this.focusLossRunnable, 3000L);
            }
        } else if (!playWhenReady && reason == 3) {
            cancelFocusLossTimeout();
            lifecycleHolder.applyEvent(LifecycleEvent.USER_PAUSE);
        } else if (playWhenReady && ((LifecycleState) lifecycleHolder.value).focusPaused) {
            cancelFocusLossTimeout();
            if (lifecycleHolder.applyEvent(LifecycleEvent.FOCUS_GAIN) == ReleaseMode.REBUILD_IF_INTENDED) {
                // play does nothing while the session is still active, so this only takes effect
                // after pause has cleared isActive.
                play();
            }
        }
        updateReconnect();
        updateStallWatchdog();
    }

    /**
     * Emits FirstFrameEvent when the rendered output is the surface the switcher currently holds
     * and its target is ready. The target is the pending placeholder holder's target, or the
     * switcher's identity when there is no holder or no target. For a secure source, frames
     * rendered at or before the last surface switch are ignored. The first qualifying frame also
     * records time-to-first-frame once and starts a fresh health window.
     */
    @Override
    public final void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Object output, long renderTimeMs) {
        Intrinsics.checkNotNullParameter(output, "output");
        if (isCurrentEvent(eventTime)) {
            SurfaceSwitcher state = this.surfaceState;
            boolean secure = state.source.secure;
            Long timeToFirstFrame = null;
            FirstFrameEvent frameEvent;
            if (!secure || renderTimeMs > state.lastSwitchTime) {
                OutputToken target;
                if (output != state.currentSurface) {
                    target = null;
                } else {
                    DecoderSurfaceHolder holder = state.pendingOutput;
                    if (holder != null) {
                        target = (OutputToken) holder.target;
                        if (target == null) {
                            target = state.identity;
                        }
                    } else {
                        target = state.identity;
                    }
                }
                if (target != null && target.ready) {
                    frameEvent = new FirstFrameEvent(target, renderTimeMs);
                } else {
                    frameEvent = null;
                }
            } else {
                frameEvent = null;
            }
            if (frameEvent != null) {
                if (!this.firstFrameRendered) {
                    this.firstFrameRendered = true;
                    SessionStatsOrDecoderList stats = this.statsCollector;
                    Metrics metrics = (Metrics) stats.metrics;
                    if (metrics.timeToFirstFrameMs == null) {
                        Number openedAt = (Long) stats.openedAtOrRegistry;
                        if (openedAt != null) {
                            long elapsed = renderTimeMs - openedAt.longValue();
                            // Example: opened at 1000 ms and rendered at 1850 ms gives 850; a
                            // render time before the open time gives 0.
                            timeToFirstFrame = elapsed < 0L ? 0L : elapsed;
                        }
                        stats.metrics = Metrics.copy(metrics, null, timeToFirstFrame, null, null, null, null, null, null, null, null, null, null, 8189);
                    }
                    // Restarting the health window here keeps time spent before the first frame
                    // out of checkHealth's 30-second window.
                    resetHealthWindow(SystemClock.elapsedRealtime());
                }
                this.eventSink.invoke(frameEvent);
                publishSnapshot();
                updateStallWatchdog();
            }
        }
    }

    /**
     * Rebuilds track lists, bitrates and the selection, but only for a track change of the playing
     * period. Gap-only changes, and empty changes while a quality or audio track is fixed, publish
     * a snapshot but keep the previous lists. Otherwise the resolved selection is applied to the
     * selector, staged geometry for the period is adopted, and audio and video TrackMessage lists
     * are rebuilt. availableBitrates, selectedBitrate and frameRateTarget are refreshed before
     * publishing.
     */
    @Override
    public final void onTracksChanged(AnalyticsListener.EventTime eventTime, Tracks tracks) {
        boolean dashSource = this.isDashSource;
        MediaSource.MediaPeriodId mediaPeriodId = eventTime.mediaPeriodId;
        Intrinsics.checkNotNullParameter(tracks, "tracks");
        ImmutableList groups = tracks.getGroups();
        if (!isCurrentEvent(eventTime)) {
            return;
        }
        Object periodUid = mediaPeriodId != null ? mediaPeriodId.periodUid : null;
        MediaSource.MediaPeriodId currentPeriodId = eventTime.currentMediaPeriodId;
        // The event's period must equal the period it reports as current and, below, the player's
        // current period too; changes for any other period are dropped.
        if (!Intrinsics.areEqual(periodUid, currentPeriodId != null ? currentPeriodId.periodUid : null)) {
            return;
        }
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        Timeline timeline = exoPlayer.getCurrentTimeline();
        Intrinsics.checkNotNullExpressionValue(timeline, "getCurrentTimeline(...)");
        if (mediaPeriodId != null && !timeline.isEmpty()) {
            ExoPlayer player = this.player;
            if (player == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            if (!Intrinsics.areEqual(timeline.getUidOfPeriod(player.getCurrentPeriodIndex()), mediaPeriodId.periodUid)) {
                return;
            }
        }
        if (allGroupsAreGaps(tracks)) {
            publishSnapshot();
            return;
        }
        if (groups.isEmpty() && (this.selectionState.quality != null || this.trackOverride != null)) {
            publishSnapshot();
            return;
        }
        List audioOptions;
        FixedVideoState selection;
        // Only PlayerException is caught here. With DRM the video tracks are validated first, and
        // findById looks the audio override up among the rebuilt options. A PlayerException from
        // any of these steps puts the session into error with that exception's kind.
        try {
            if (this.drmSessionManager != null) {
                AmfIo.validateVideoTracks(tracks);
            }
            audioOptions = SharedHelpers.buildTrackGroups(tracks, dashSource);
            YlAudioIntent override = this.trackOverride;
            if (override != null) {
                SharedHelpers.findById(override.id, audioOptions);
            }
            selection = AmfIo.resolveTrackSelection(tracks, this.selectionState, this.trackConstraints, this.deviceProfile.toConstraints());
        } catch (PlayerException e) {
            this.playbackState = "error";
            ErrorKind kind = this.errorKind = e.kind;
            Failure errorEvent = new Failure(kind, null);
            this.eventSink.invoke(errorEvent);
            publishSnapshot();
            return;
        }
        // The selection is stored before the selector is updated, so updateSelectionOverride
        // builds its fixed-video intent from the new quality.
        this.selectionState = selection;
        if (dashSource && !groups.isEmpty()) {
            this.lastDashTracks = tracks;
        }
        updateSelectionOverride();
        DefaultTrackSelector selector = this.trackSelector;
        DefaultTrackSelector.Parameters parameters = selector.getParameters();
        Intrinsics.checkNotNullExpressionValue(parameters, "getParameters(...)");
        selector.setParameters(AmfIo.applyTrackOverride(parameters, tracks, selection));
        Object periodKey;
        // The key is the player's current period uid, or the event's period uid when the timeline
        // is empty.
        if (!timeline.isEmpty()) {
            ExoPlayer player = this.player;
            if (player == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            periodKey = timeline.getUidOfPeriod(player.getCurrentPeriodIndex());
        } else {
            periodKey = mediaPeriodId != null ? mediaPeriodId.periodUid : null;
        }
        LinkedHashMap staged = this.pendingPeriodGeometry;
        Pair pending = (Pair) staged.remove(periodKey);
        if (pending != null) {
            VideoGeometryMessage geometry = (VideoGeometryMessage) pending.getFirst();
            VideoCoverage coverage = (VideoCoverage) pending.getSecond();
            this.periodGeometry = geometry;
            this.periodCoverage = coverage;
        }
        if (!timeline.isEmpty()) {
            Iterable keys = staged.keySet();
            Iterator keyIterator = keys.iterator();
            // Drop entries for periods that are already played or current
            while (keyIterator.hasNext()) {
                Object key = keyIterator.next();
                // getIndexOfPeriod returns C.INDEX_UNSET (-1) for a uid no longer in the timeline,
                // so those stale keys are dropped as well.
                int keyPeriod = timeline.getIndexOfPeriod(key);
                ExoPlayer player = this.player;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                if (keyPeriod <= player.getCurrentPeriodIndex()) {
                    keyIterator.remove();
                }
            }
        }
        // Each audio option must match exactly one group by TrackGroup identity. No match throws
        // NoSuchElementException and two matches throw IllegalArgumentException; neither is caught
        // by the PlayerException handler above.
        ArrayList audioTracks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(audioOptions, 10));
        int optionCount = audioOptions.size();
        int optionIndex = 0;
        while (optionIndex < optionCount) {
            Object optionItem = audioOptions.get(optionIndex);
            optionIndex++;
            AudioCandidate option = (AudioCandidate) optionItem;
            int groupCount = groups.size();
            Object matchedGroup = null;
            boolean found = false;
            int groupIndex = 0;
            while (groupIndex < groupCount) {
                Object candidate = groups.get(groupIndex);
                groupIndex++;
                if (((Tracks.Group) candidate).getMediaTrackGroup() == option.group) {
                    if (found) {
                        throw new IllegalArgumentException("Collection contains more than one matching element.");
                    }
                    matchedGroup = candidate;
                    found = true;
                }
            }
            if (!found) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }
            Tracks.Group group = (Tracks.Group) matchedGroup;
            Iterator indexIterator = RangesKt.until(0, group.length).iterator();
            Object selectedItem;
            int index;
            do {
                IntProgressionIterator range = (IntProgressionIterator) indexIterator;
                if (!range.hasNext()) {
                    selectedItem = null;
                    break;
                }
                selectedItem = range.next();
                index = ((Number) selectedItem).intValue();
            } while (!group.isTrackSelected(index));
            // The reported format is the first selected track's, else the option's first supported
            // index, else index 0.
            Integer selectedIndex = (Integer) selectedItem;
            int formatIndex;
            if (selectedIndex != null) {
                formatIndex = selectedIndex;
            } else {
                Integer firstIndex = (Integer) CollectionsKt.firstOrNull(option.supportedIndices);
                formatIndex = firstIndex != null ? firstIndex.intValue() : 0;
            }
            Format format = group.getTrackFormat(formatIndex);
            Intrinsics.checkNotNullExpressionValue(format, "getTrackFormat(...)");
            String trackId = option.id;
            String label = format.label;
            // Without a label, language and role are joined with " · ". Language en with role flag
            // 8 (C.ROLE_FLAG_COMMENTARY) gives "en · commentary". 0x200
            // (C.ROLE_FLAG_DESCRIBES_VIDEO) and 1 (C.ROLE_FLAG_MAIN) are checked after it, in that
            // order. With neither a language nor a role, the label is null.
            if (label == null || StringsKt.isBlank(label)) {
                int roleFlags = format.roleFlags;
                String role = (roleFlags & 8) != 0 ? "commentary"
                        : (roleFlags & 0x200) != 0 ? "description" : (roleFlags & 1) != 0 ? "main" : null;
                label = CollectionsKt.joinToString(ArraysKt.filterNotNull(new String[]{format.language, role}), " · ", "", "", -1, "...", null);
                if (label.length() == 0) {
                    label = null;
                }
            }
            String language = format.language;
            String codec = format.codecs;
            if (codec == null) {
                codec = format.sampleMimeType;
            }
            // Format.NO_VALUE (-1) means an unknown bitrate and becomes null.
            int rawBitrate = format.bitrate;
            Integer bitrateValue = rawBitrate;
            if (rawBitrate == -1) {
                bitrateValue = null;
            }
            Long bitrate = bitrateValue != null ? Long.valueOf(bitrateValue.intValue()) : null;
            boolean selected = selectedIndex != null;
            audioTracks.add(new TrackMessage(trackId, TrackKind.AUDIO, label, language, codec, bitrate, null, null, selected, 192));
        }
        // One TrackMessage is built per track in every video group. A missing or blank format id
        // is replaced by TrackIds.join of the group's position among all groups (not only video
        // groups) and the track's index.
        ArrayList videoTracks = new ArrayList<>();
        int groupCount = groups.size();
        int groupIndex = 0;
        int position = 0;
        while (position < groupCount) {
            Object groupItem = groups.get(position);
            position++;
            int nextGroupIndex = groupIndex + 1;
            if (groupIndex < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            Tracks.Group group = (Tracks.Group) groupItem;
            if (group.getMediaTrackGroup().type == C.TRACK_TYPE_VIDEO) {
                int trackCount = group.length;
                for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                    Format format = group.getTrackFormat(trackIndex);
                    Intrinsics.checkNotNullExpressionValue(format, "getTrackFormat(...)");
                    String trackId = format.id;
                    if (trackId != null) {
                        if (StringsKt.isBlank(trackId)) {
                            trackId = null;
                        }
                        if (trackId == null) {
                            trackId = TrackIds.join(groupIndex, trackIndex, "video-", "-");
                        }
                    } else {
                        trackId = TrackIds.join(groupIndex, trackIndex, "video-", "-");
                    }
                    String label = format.label;
                    String language = format.language;
                    String codec = format.codecs;
                    if (codec == null) {
                        codec = format.sampleMimeType;
                    }
                    int rawBitrate = format.bitrate;
                    Integer bitrateValue = rawBitrate;
                    if (rawBitrate == -1) {
                        bitrateValue = null;
                    }
                    Long bitrate;
                    if (bitrateValue != null) {
                        bitrate = (long) bitrateValue.intValue();
                    } else {
                        bitrate = null;
                    }
                    // Width and height follow the same rule: -1 becomes null.
                    int rawWidth = format.width;
                    Integer widthValue = rawWidth;
                    if (rawWidth == -1) {
                        widthValue = null;
                    }
                    Long width = widthValue != null ? Long.valueOf(widthValue.intValue()) : null;
                    int rawHeight = format.height;
                    Integer heightValue = rawHeight;
                    if (rawHeight == -1) {
                        heightValue = null;
                    }
                    Long height = heightValue != null ? Long.valueOf(heightValue.intValue()) : null;
                    boolean selected = group.isTrackSelected(trackIndex);
                    videoTracks.add(new TrackMessage(trackId, TrackKind.VIDEO, label, language, codec, bitrate, width, height, selected));
                }
            }
            groupIndex = nextGroupIndex;
        }
        this.audioTracks = audioTracks;
        this.videoTracks = videoTracks;
        // availableBitrates comes from a lazy chain over the groups (filter, flatten, map, filter,
        // distinct) whose result is sorted descending; nothing in the chain runs until toList
        // consumes it.
        Sequence groupSequence = CollectionsKt.asSequence(groups);
        TrackListFunction firstFilter = new TrackListFunction(8);
        FilteringSequence filtered = new FilteringSequence(groupSequence, true, firstFilter);
        TrackListFunction firstMapper = new TrackListFunction(9);
        Function1 sequenceMode = iterable -> ((Iterable) iterable).iterator();
        FlatteningSequence mapped = new FlatteningSequence(filtered, firstMapper, sequenceMode);
        TrackListFunction flattenMapper = new TrackListFunction(10);
        TransformingSequence flattened = new TransformingSequence(mapped, flattenMapper);
        TrackListFunction secondFilter = new TrackListFunction(1);
        FilteringSequence filteredBitrates = new FilteringSequence(flattened, false, secondFilter);
        TrackListFunction secondMapper = new TrackListFunction(2);
        DistinctSequence bitrates = new DistinctSequence(filteredBitrates, secondMapper);
        this.availableBitrates = SequencesKt.toList(SequencesKt.sortedDescending(bitrates));
        // selectedBitrate comes from the first video track marked selected, with its bitrate
        // narrowed back to int.
        int videoCount = videoTracks.size();
        int videoIndex = 0;
        Object selectedVideo;
        do {
            if (videoIndex >= videoCount) {
                selectedVideo = null;
                break;
            }
            selectedVideo = videoTracks.get(videoIndex);
            videoIndex++;
        } while (!((TrackMessage) selectedVideo).isSelected);
        TrackMessage selectedTrack = (TrackMessage) selectedVideo;
        Long selectedTrackBitrate;
        Integer selectedBitrateValue;
        if (selectedTrack != null && (selectedTrackBitrate = selectedTrack.bitrate) != null) {
            selectedBitrateValue = (int) selectedTrackBitrate.longValue();
        } else {
            selectedBitrateValue = null;
        }
        this.selectedBitrate = selectedBitrateValue;
        // The frame rate comes from the first format the second chain yields; NaN, zero or
        // negative rates leave frameRateTarget at its previous value.
        Sequence formatSequence = CollectionsKt.asSequence(groups);
        TrackListFunction videoFilter = new TrackListFunction(11);
        FilteringSequence videoGroups = new FilteringSequence(formatSequence, true, videoFilter);
        TrackListFunction formatMapper = new TrackListFunction(12);
        Function1 formatMode = iterable -> ((Iterable) iterable).iterator();
        Format selectedFormat = (Format) SequencesKt.firstOrNull(new FlatteningSequence(videoGroups, formatMapper, formatMode));
        if (selectedFormat != null) {
            float frameRate = selectedFormat.frameRate;
            Number validFrameRate = frameRate;
            if (!(frameRate > 0.0F)) {
                validFrameRate = null;
            }
            if (validFrameRate != null) {
                this.frameRateTarget = validFrameRate.floatValue();
            }
        }
        publishSnapshot();
    }

    /**
     * Starts or resumes a session that is not active, disposed or detached. It attaches the
     * pending placeholder surface, or else the real surface. When the player is idle with an item,
     * as after pause stops it, RTMP reloads the stream while other sources prepare and seek to the
     * live edge or the saved position. playWhenReady follows the lifecycle's intent, and the
     * periodic tick is restarted. Surface attach and prepare can throw PlayerException.
     */
    public final void play() {
        if (!this.disposed && !this.isActive && !this.detached) {
            this.isActive = true;
            ExoPlayer exoPlayer = this.player;
            if (exoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            exoPlayer.setHandleAudioBecomingNoisy(true);
            this.abrController.resetToDefault();
            long expectedGeneration = this.generation;
            if (expectedGeneration == this.generation) {
                SurfaceSwitcher state = this.surfaceState;
                DecoderSurfaceHolder holder = state.pendingOutput;
                Surface output;
                if (holder == null || (output = (PlaceholderSurface) holder.surface) == null) {
                    output = state.surface;
                }
                if (output != null) {
                    attachSurface(this, output);
                    state.currentSurface = output;
                }
            }
            Player playerInterface = this.player;
            if (playerInterface == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            if (playerInterface.getCurrentMediaItem() != null) {
                ExoPlayer player = this.player;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                if (player.getPlaybackState() == Player.STATE_IDLE) {
                    this.playbackState = "opening";
                    boolean isRtmp = this.isLiveNetwork;
                    if (isRtmp) {
                        reloadLiveStream();
                    } else {
                        prepare();
                    }
                    // reloadLiveStream already starts an RTMP stream at position 0, so here only a
                    // stored live-edge flag is cleared.
                    if (isRtmp) {
                        this.resumeAtLiveEdge = false;
                    } else if (this.resumeAtLiveEdge) {
                        ExoPlayer sessionPlayer = this.player;
                        if (sessionPlayer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                            throw null;
                        }
                        // C.TIME_UNSET seeks to the item's default position, which for a live item
                        // is the live edge.
                        sessionPlayer.seekTo(sessionPlayer.getCurrentMediaItemIndex(), C.TIME_UNSET);
                        this.resumeAtLiveEdge = false;
                    } else {
                        ExoPlayer sessionPlayer = this.player;
                        if (sessionPlayer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                            throw null;
                        }
                        long resumeAt = this.resumePositionMs;
                        sessionPlayer.seekTo(sessionPlayer.getCurrentMediaItemIndex(), resumeAt);
                    }
                }
            }
            updateReconnect();
            if (((LifecycleState) this.lifecycle.value).playbackIntended) {
                ExoPlayer player = this.player;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                player.setPlayWhenReady(true);
            } else {
                Player player = this.player;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                player.pause();
            }
            // Removing before posting keeps a single tick queued even when play runs again after a
            // pause.
            Handler handler = this.mainHandler;
            PeriodicSessionTick retryTask = this.retryRunnableTask;
            handler.removeCallbacks(retryTask);
            handler.post(retryTask);
            publishSnapshot();
            updateStallWatchdog();
        }
    }

    /**
     * Pushes the combined limits to the track selector. Width and height take the smaller of the
     * user and device limits where both exist; the bitrate ceiling is the smaller of the user
     * maxBitrate and the downgrade cap. Example: device max height 1080 with user 720 gives 720,
     * and a null user height gives 1080. Unknown limits become Integer.MAX_VALUE. Text tracks
     * (type 3, C.TRACK_TYPE_TEXT) are disabled, and the selector may not exceed these constraints
     * or renderer capabilities.
     */
    public final void applyVideoConstraints() {
        AndroidDeviceProfile profile = this.deviceProfile;
        VideoConstraints limits = profile.toConstraints();
        QualityConstraint constraints = this.trackConstraints;
        Integer maxWidth = constraints.maxWidth;
        Integer maxHeight = constraints.maxHeight;
        Integer limitWidth = limits.maxWidth;
        if (limitWidth != null) {
            maxWidth = maxWidth == null ? limitWidth : Integer.valueOf(Math.min(limitWidth.intValue(), maxWidth.intValue()));
        }
        Integer limitHeight = limits.maxHeight;
        if (limitHeight != null) {
            maxHeight = maxHeight == null ? limitHeight : Integer.valueOf(Math.min(limitHeight.intValue(), maxHeight.intValue()));
        }
        Double maxFrameRate = limits.maxFrameRate;
        Iterator it = ArraysKt.filterNotNull(new Integer[]{this.trackConstraints.maxBitrate, this.bitrateCap}).iterator();
        Comparable lowest;
        if (!it.hasNext()) {
            lowest = null;
        } else {
            lowest = (Comparable) it.next();
            while (it.hasNext()) {
                Comparable candidate = (Comparable) it.next();
                if (lowest.compareTo(candidate) > 0) {
                    lowest = candidate;
                }
            }
        }
        Integer bitrateLimit = (Integer) lowest;
        int unlimited = Integer.MAX_VALUE;
        int maxBitrate = bitrateLimit != null ? bitrateLimit.intValue() : Integer.MAX_VALUE;
        DefaultTrackSelector selector = this.trackSelector;
        DefaultTrackSelector.Parameters parameters = selector.getParameters();
        parameters.getClass();
        DefaultTrackSelector.Parameters.Builder builder = parameters.buildUpon();
        builder.setTrackTypeDisabled(3, true);
        Integer displayWidth = profile.displayWidth;
        int viewportWidth = displayWidth != null ? displayWidth.intValue() : Integer.MAX_VALUE;
        Integer displayHeight = profile.displayHeight;
        int viewportHeight = displayHeight != null ? displayHeight.intValue() : Integer.MAX_VALUE;
        builder.setViewportSize(
                viewportWidth,
                viewportHeight,
                /* viewportOrientationMayChange= */ true);
        int widthLimit = maxWidth != null ? maxWidth.intValue() : Integer.MAX_VALUE;
        int heightLimit = maxHeight != null ? maxHeight.intValue() : Integer.MAX_VALUE;
        builder.setMaxVideoSize(widthLimit,
                heightLimit);
        // A device limit of 59.94 fps rounds to 60.
        builder.setMaxVideoFrameRate(maxFrameRate != null ? MathKt.roundToInt(maxFrameRate.doubleValue()) : unlimited);
        builder.setMaxVideoBitrate(maxBitrate);
        builder.setExceedVideoConstraintsIfNecessary(false);
        builder.setExceedRendererCapabilitiesIfNecessary(false);
        selector.setParameters(builder.build());
    }

    public final void cancelFocusLossTimeout() {
        this.mainHandler.removeCallbacks(this.focusLossRunnable);
    }

    /**
     * RTMP only. Drops any posted or pending reconnect and the pending failure, then takes a fresh
     * session id by incrementing the shared rtmpRecovery counter. Events from items tagged with
     * the previous id then fail isCurrentEvent. reloadLiveStream calls this before tagging its new
     * item, so the tag matches.
     */
    public final void cancelReconnect() {
        if (!this.isLiveNetwork) {
            return;
        }
        PostedReconnect runnable = this.reconnectRunnable;
        if (runnable != null) {
            this.mainHandler.removeCallbacks(runnable);
        }
        this.pendingReconnect = null;
        this.reconnectRunnable = null;
        this.pendingFailure = null;
        this.sessionId = this.rtmpRecovery.sessionCounter += 1L;
    }

    /**
     * Returns the player's tracks unless they are only gap groups, in which case the last DASH
     * tracks or Tracks.EMPTY stand in; an empty group list is not gap-only and is returned as is.
     */
    public final Tracks currentTracks() {
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        // getCurrentTracks() checks the application thread itself.
        Tracks tracks = exoPlayer.getCurrentTracks();
        Intrinsics.checkNotNull(tracks);
        if (allGroupsAreGaps(tracks)) {
            tracks = this.lastDashTracks;
            if (tracks == null) {
                tracks = Tracks.EMPTY;
                Intrinsics.checkNotNullExpressionValue(tracks, "EMPTY");
            }
        }
        return tracks;
    }

    /**
     * Updates metrics, status, readiness and rebuffer counters on a state change; while inactive,
     * only a snapshot is published. Two rebuffer trackers run side by side. statsCollector uses
     * the event's realtimeMs and feeds Metrics; rebufferCount, rebufferStartedAt and
     * totalRebufferMs use SystemClock and feed checkHealth. Reaching READY with no video tracks
     * but some audio drops the placeholder decoder surface.
     */
    @Override
    public final void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state) {
        long realtime = eventTime.realtimeMs;
        if (!isCurrentEvent(eventTime)) {
            return;
        }
        if (!this.isActive) {
            publishSnapshot();
            return;
        }
        long zero = 0L;
        // Any state other than BUFFERING closes an open metrics rebuffer. READY also records
        // time-to-ready, only while it is still unset and clamped at 0, and sets the rebuffer
        // count and duration to 0.
        if (state != Player.STATE_BUFFERING) {
            if (state != Player.STATE_READY) {
                this.statsCollector.endRebuffer(realtime);
            } else {
                SessionStatsOrDecoderList stats = this.statsCollector;
                Long zeroCount = 0L;
                stats.endRebuffer(realtime);
                Metrics metrics = (Metrics) stats.metrics;
                if (metrics.timeToReadyMs == null) {
                    Number openedAt = (Long) stats.openedAtOrRegistry;
                    Long timeToReady;
                    if (openedAt != null) {
                        long elapsed = realtime - openedAt.longValue();
                        timeToReady = elapsed >= 0L ? elapsed : zero;
                    } else {
                        timeToReady = null;
                    }
                    stats.metrics = Metrics.copy(metrics, timeToReady, null, zeroCount, zeroCount, null, null, null, null, null, null, null, null, 8178);
                }
            }
        } else {
            // A metrics rebuffer opens only once time-to-ready exists and none is already open,
            // and each opening adds one to the metrics rebuffer count; buffering before the first
            // READY therefore never counts.
            SessionStatsOrDecoderList stats = this.statsCollector;
            if (((Metrics) stats.metrics).timeToReadyMs != null && (Long) stats.rebufferStartOrDecoders == null) {
                stats.rebufferStartOrDecoders = realtime;
                Metrics metrics = (Metrics) stats.metrics;
                Long rebuffers = metrics.rebufferCount;
                stats.metrics = Metrics.copy(metrics, null, null, (rebuffers != null ? rebuffers.longValue() : zero) + 1L, null, null, null, null, null, null, null, null, null, 8187);
            }
        }
        String status = this.playbackState;
        Player playerInterface = this.player;
        if (playerInterface == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        boolean playing = playerInterface.isPlaying();
        boolean ready = this.hasBecomeReady;
        Intrinsics.checkNotNullParameter(status, "currentStatus");
        // Example: BUFFERING before the first READY reports opening, and after it buffering; IDLE
        // keeps opening while a load is starting and otherwise gives idle.
        if (!status.equals("error")) {
            if (state != Player.STATE_BUFFERING) {
                if (state == Player.STATE_READY) {
                    status = playing ? "playing" : "ready";
                } else if (state == Player.STATE_ENDED) {
                    status = "completed";
                } else if (!status.equals("opening")) {
                    status = "idle";
                } else {
                    status = "opening";
                }
            } else {
                status = ready ? "buffering" : "opening";
            }
        }
        this.playbackState = status;
        if (state == Player.STATE_READY && ((List) this.videoTracks).isEmpty() && !((Collection) this.audioTracks).isEmpty()) {
            releaseDecoderSurface();
        }
        if (state == Player.STATE_READY && !this.hasBecomeReady) {
            this.hasBecomeReady = true;
        }
        // Entering BUFFERING opens the SystemClock rebuffer once. It is counted only after the
        // first READY, but its time is added to totalRebufferMs either way when any other state
        // closes it.
        if (state == Player.STATE_BUFFERING && this.rebufferStartedAt == null) {
            if (this.hasBecomeReady) {
                this.rebufferCount++;
            }
            this.rebufferStartedAt = SystemClock.elapsedRealtime();
        } else if (state != Player.STATE_BUFFERING) {
            Number startedAt = this.rebufferStartedAt;
            if (startedAt != null) {
                this.totalRebufferMs = SystemClock.elapsedRealtime() - startedAt.longValue() + this.totalRebufferMs;
            }
            this.rebufferStartedAt = null;
        }
        publishSnapshot();
        updateStallWatchdog();
    }

    /**
     * Tears the session down once; a second call just returns the health flag. It marks the
     * session disposed, which silences events and snapshots. It then bumps generations, cancels
     * reconnects and releases the source builder before touching the player. Surface detach and
     * player release each run in their own try, so one failure does not skip the other. When the
     * health flag is false it returns false and leaves the surface holders untouched. Otherwise it
     * releases them and returns true.
     */
    public final boolean dispose() {
        Ref.BooleanRef health = this.healthFlag;
        if (this.disposed) {
            return health.element;
        }
        this.lifecycle.applyEvent(LifecycleEvent.DISPOSE);
        this.stallWatchdog.disarm();
        this.disposed = true;
        this.generation += 1L;
        ((AtomicLong) this.positionPoller.videoLoadGeneration).incrementAndGet();
        cancelFocusLossTimeout();
        // removeCallbacksAndMessages(null) removes everything queued on mainHandler, including the
        // focus-loss task, the periodic tick and any posted reconnect.
        this.mainHandler.removeCallbacksAndMessages(null);
        cancelReconnect();
        MediaSourceBuilder builder = this.sourceBuilder;
        LiveStreamGate gate = builder.liveGate;
        if (gate != null) {
            gate.close();
        }
        ManifestRefresher refresher = builder.manifestRefresher;
        if (refresher != null) {
            refresher.stop();
        }
        // The builder's RTMP connections close and its HTTP calls are cancelled.
        builder.release();
        ExoPlayer exoPlayer = this.player;
        SurfaceSwitcher state = this.surfaceState;
        if (exoPlayer != null) {
            try {
                Surface attached = state.currentSurface;
                if (attached != null) {
                    detachSurface(this, attached);
                    state.currentSurface = null;
                }
            } catch (Throwable e) {
                health.element = false;
            }
            try {
                ExoPlayer player = this.player;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                player.release();
            } catch (Throwable e) {
                health.element = false;
            }
        }
        if (!health.element) {
            return false;
        }
        DecoderSurfaceHolder holder = state.pendingOutput;
        if (holder != null) {
            holder.release();
        }
        state.pendingOutput = null;
        state.surface = null;
        state.currentSurface = null;
        // The output source is released only when its released flag is set, and the flag is
        // cleared before the call.
        if (state.released) {
            state.released = false;
            state.source.release();
        }
        return true;
    }

    /**
     * Builds and emits a Snapshot unless the session is disposed or muted. It also has side
     * effects: resolveGeometry's result is stored in publishedGeometry, and liveState may choose
     * liveMode and switch the load-control profile the first time a qualifying live timeline is
     * seen. Track lists are copied into new lists for the snapshot.
     */
    public final void publishSnapshot() {
        if (!this.disposed && !this.snapshotsMuted) {
            TimelineMessage timeline = buildTimeline();
            VideoGeometryMessage geometry = this.publishedGeometry = resolveGeometry();
            String status = this.playbackState;
            PlaybackStatus playbackStatus;
            switch (status) {
                case "completed":
                    playbackStatus = PlaybackStatus.COMPLETED;
                    break;
                case "paused":
                    playbackStatus = PlaybackStatus.PAUSED;
                    break;
                case "playing":
                    playbackStatus = PlaybackStatus.PLAYING;
                    break;
                case "idle":
                    playbackStatus = PlaybackStatus.IDLE;
                    break;
                case "buffering":
                    playbackStatus = PlaybackStatus.BUFFERING;
                    break;
                case "error":
                    playbackStatus = PlaybackStatus.FAILED;
                    break;
                case "ready":
                    playbackStatus = PlaybackStatus.READY;
                    break;
                // opening and any other unlisted status map to LOADING.
                default:
                    playbackStatus = PlaybackStatus.LOADING;
                    break;
            }
            List audioTracks = CollectionsKt.toList((Iterable) this.audioTracks);
            List videoTracks = CollectionsKt.toList((Iterable) this.videoTracks);
            AndroidDecoderType decoderType = this.decoderRegistry.getDecoderType(this.decoderName);
            String currentDecoder = this.decoderName;
            Metrics metrics = buildMetrics(timeline);
            boolean ready = this.hasBecomeReady;
            // liveState gets its live flag from this timeline, which is always true for RTMP.
            LivePlaybackStateMessage liveStateMessage = liveState(timeline.isLive);
            FixedVideoState selection = this.selectionState;
            String selectionId = selection.fixedTrackId;
            String selectionLabel = selection.reason;
            VideoSelectionMessage selectionMessage = new VideoSelectionMessage(selectionId, selectionLabel);
            EngineSnapshot snapshot = new EngineSnapshot(playbackStatus, timeline, geometry, audioTracks, videoTracks, decoderType, currentDecoder, metrics, ready, liveStateMessage, selectionMessage);
            Snapshot snapshotEvent = new Snapshot(snapshot);
            this.eventSink.invoke(snapshotEvent);
        }
    }

    /**
     * Fails the session from a StableError category: network gives NETWORK_ERROR, decoderFailure
     * gives DECODER_UNAVAILABLE, decoderUnsupported gives DECODER_UNSUPPORTED, and anything else
     * gives PLATFORM_FAILURE. The StableError values built in this class all use network. The
     * watchdog is disarmed first, and the player is paused before the Failure event and snapshot.
     */
    public final void failWithWatchdogError(StableError errorInfo) {
        this.stallWatchdog.disarm();
        String category = errorInfo.category;
        ErrorKind kind = category.equals("network") ? ErrorKind.NETWORK_ERROR : category.equals("decoderFailure") ? ErrorKind.DECODER_UNAVAILABLE : category.equals("decoderUnsupported") ? ErrorKind.DECODER_UNSUPPORTED : ErrorKind.PLATFORM_FAILURE;
        this.playbackState = "error";
        this.errorKind = kind;
        Player playerInterface = this.player;
        if (playerInterface == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        playerInterface.pause();
        Failure errorEvent = new Failure(kind, null);
        this.eventSink.invoke(errorEvent);
        publishSnapshot();
    }

    /**
     * Does nothing unless a placeholder is in use. Attaches the real surface when one exists,
     * drops and releases the placeholder holder, and clears usingDecoderSurface even when no
     * holder was pending. Runs once a hardware decoder initializes or an audio-only item becomes
     * ready.
     */
    public final void releaseDecoderSurface() {
        if (!this.usingDecoderSurface) {
            return;
        }
        SurfaceSwitcher state = this.surfaceState;
        DecoderSurfaceHolder holder = state.pendingOutput;
        if (holder != null) {
            Surface output = state.surface;
            if (output != null) {
                attachSurface(this, output);
                state.currentSurface = output;
            }
            state.pendingOutput = null;
            holder.release();
        }
        this.usingDecoderSurface = false;
    }

    /**
     * Decides whether an analytics event belongs to this session's current item. It needs a live,
     * unmuted, attached session whose player item id equals identity.sessionId. With an event
     * timeline and window, that window's item must also carry the id, and for RTMP a tag equal to
     * the current sessionId. Reading the window throwing counts as no match. Without a usable
     * window, non-RTMP events pass on the player item alone and RTMP events are rejected. Example:
     * after sessionId moves from 5 to 6, items tagged 5 are dropped.
     */
    public final boolean isCurrentEvent(AnalyticsListener.EventTime eventTime) {
        boolean matches = false;
        if (!this.disposed && !this.snapshotsMuted && !this.detached) {
            Player playerInterface = this.player;
            if (playerInterface == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            MediaItem currentItem = playerInterface.getCurrentMediaItem();
            if (Intrinsics.areEqual(currentItem != null ? currentItem.mediaId : null, this.identity.sessionId)) {
                if (!eventTime.timeline.isEmpty()) {
                    int windowIndex = eventTime.windowIndex;
                    // A windowIndex of -1 (C.INDEX_UNSET) skips the window check and falls through
                    // to the checks below.
                    if (windowIndex != -1) {
                        Object outcome;
                        try {
                            MediaItem mediaItem = eventTime.timeline.getWindow(windowIndex, new Timeline.Window(), 0L).mediaItem;
                            Intrinsics.checkNotNullExpressionValue(mediaItem, "mediaItem");
                            if (Intrinsics.areEqual(mediaItem.mediaId, this.identity.sessionId)) {
                                if (this.isLiveNetwork) {
                                    MediaItem.LocalConfiguration localConfiguration = mediaItem.localConfiguration;
                                    if (localConfiguration != null ? Intrinsics.areEqual(localConfiguration.tag, Long.valueOf(this.sessionId)) : false) {
                                        matches = true;
                                    }
                                } else {
                                    matches = true;
                                }
                            }
                            outcome = matches;
                        } catch (Throwable e) {
                            outcome = ResultKt.createFailure(e);
                        }
                        return (Boolean) (outcome instanceof Result.Failure ? Boolean.FALSE : outcome);
                    }
                }
                if (!this.isLiveNetwork) {
                    Player player = this.player;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    MediaItem item = player.getCurrentMediaItem();
                    return Intrinsics.areEqual(item != null ? item.mediaId : null, this.identity.sessionId);
                }
            }
        }
        return false;
    }

    /**
     * True only when there is at least one group and every group's TrackGroup is a key of the
     * builder's gap map. Lookup is by identity, so an equal but distinct TrackGroup does not
     * count, and an empty group list returns false.
     */
    public final boolean allGroupsAreGaps(Tracks tracks) {
        Collection groups = tracks.getGroups();
        Intrinsics.checkNotNullExpressionValue(groups, "getGroups(...)");
        if (!groups.isEmpty()) {
            ImmutableList groupList = tracks.getGroups();
            Intrinsics.checkNotNullExpressionValue(groupList, "getGroups(...)");
            if (!groupList.isEmpty()) {
                int size = groupList.size();
                int i = 0;
                boolean isGap;
                do {
                    if (i >= size) {
                        return true;
                    }
                    Object item = groupList.get(i);
                    i++;
                    Tracks.Group group = (Tracks.Group) item;
                    MediaSourceBuilder builder = this.sourceBuilder;
                    TrackGroup trackGroup = group.getMediaTrackGroup();
                    Intrinsics.checkNotNullExpressionValue(trackGroup, "getMediaTrackGroup(...)");
                    builder.getClass();
                    GapGroups gapGroups = builder.gapGroups;
                    // Each lookup holds the GapGroups monitor while reading groupCounts.
                    synchronized (gapGroups) {
                        isGap = ((IdentityHashMap) gapGroups.groupCounts).containsKey(trackGroup);
                    }
                } while (isGap);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns live-mode state only for live, non-on-demand, unbounded, non-DRM playback of HLS
     * live, HTTP-FLV live or RTMP; otherwise it returns null. The first qualifying call fixes
     * liveMode from config.bufferMode: exactly lowLatency gives LOW_LATENCY, anything else
     * SMOOTH_PLAYBACK. That call also switches the load control to the matching profile. Later
     * calls return the stored mode with all modes and the committed request id.
     */
    public final LivePlaybackStateMessage liveState(boolean live) {
        if (live && this.source.intent != PlaybackMode.ON_DEMAND && this.loadOptions.bufferStrategy.kind != BufferKind.BOUNDED && this.drmSessionManager == null
                && (CollectionsKt.listOf(new SourceType[]{SourceType.HLS_LIVE, SourceType.HTTP_FLV_LIVE}).contains(this.sourceType) || this.isLiveNetwork)) {
            if (this.liveMode == null) {
                LivePlaybackMode mode;
                if (this.config.bufferMode.equals("lowLatency")) {
                    mode = LivePlaybackMode.LOW_LATENCY;
                } else {
                    mode = LivePlaybackMode.SMOOTH_PLAYBACK;
                }
                this.liveMode = mode;
                this.abrController.setProfile(abrProfile(mode));
            }
            LivePlaybackMode mode = this.liveMode;
            if (mode == null) {
                throw new IllegalStateException("Required value was null.");
            }
            EnumEntries modes = LivePlaybackMode.ENTRIES;
            Long committedRequestId = this.committedRequestId;
            return new LivePlaybackStateMessage(mode, modes, committedRequestId);
        }
        return null;
    }

    /**
     * Starts the dropped-frame metric at 0 when a video renderer is enabled, so a session with
     * video reports 0 rather than null before any frame is dropped.
     */
    @Override
    public final void onVideoEnabled(AnalyticsListener.EventTime eventTime, DecoderCounters decoderCounters) {
        Intrinsics.checkNotNullParameter(decoderCounters, "decoderCounters");
        if (isCurrentEvent(eventTime)) {
            SessionStatsOrDecoderList stats = this.statsCollector;
            Metrics metrics = (Metrics) stats.metrics;
            if (metrics.droppedFrames == null) {
                stats.metrics = Metrics.copy(metrics, null, null, null, null, 0L, null, null, null, null, null, null, null, 8175);
            }
        }
    }

    /**
     * Periodic quality control; RTMP sessions only run checkLiveLatency. Other sessions must have
     * been ready and not be in error, and unforced checks run at most once per second. A decision
     * step picks one action (none, downgrade, reconnect, live-edge jump, speed or failure) from
     * the window's drops and rebuffers, the HTTP-FLV buffer and the HLS live offset. An apply step
     * then carries it out. A window of 30 seconds or more is reset after each check.
     */
    public final void checkHealth(boolean forced) {
        JumpToLiveEdgeAction jumpToLiveEdge = JumpToLiveEdgeAction.INSTANCE;
        ReconnectAction reconnect = ReconnectAction.INSTANCE;
        DowngradeAction downgrade = DowngradeAction.INSTANCE;
        NoHealthAction noAction = NoHealthAction.INSTANCE;
        if (this.isLiveNetwork) {
            checkLiveLatency();
            return;
        }
        if (this.hasBecomeReady && !Intrinsics.areEqual(this.playbackState, "error")) {
            long now = SystemClock.elapsedRealtime();
            Long windowStartedAt = this.windowStart;
            long start;
            if (windowStartedAt != null) {
                start = windowStartedAt;
            } else {
                resetHealthWindow(now);
                start = now;
            }
            if (forced || now - this.lastHealthCheckAt >= 1000L) {
                this.lastHealthCheckAt = now;
                long windowMs = Math.max(0L, now - start);
                long rebufferTotal = this.totalRebufferMs;
                Number rebufferStart = this.rebufferStartedAt;
                // Rebuffer time includes a rebuffer still in progress, measured up to now.
                long rebufferMs = rebufferTotal + (rebufferStart != null ? now - rebufferStart.longValue() : 0L);
                ExoPlayer exoPlayer = this.player;
                if (exoPlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                long bufferedPosition = exoPlayer.getBufferedPosition();
                ExoPlayer player = this.player;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                long bufferedAhead = Math.max(0L, bufferedPosition - player.getCurrentPosition());
                boolean canDowngrade = nextLowerBitrate() != null;
                BufferProfile profile = this.abrController.defaultProfile;
                HealthCheckState state = this.abrState;
                int droppedInWindow = this.droppedFrames - this.baselineDroppedFrames;
                float fps = this.frameRateTarget;
                int rebuffersInWindow = this.rebufferCount - this.baselineRebufferCount;
                long rebufferInWindowMs = rebufferMs - this.baselineRebufferMs;
                SourceType currentSourceClass = this.sourceType;
                Long liveOffset = liveOffsetMs();
                // Example: a 30000 ms window at 30 fps expects 900 frames; the int cast truncates
                // any fraction.
                int expectedFrames = (int) (windowMs / 1000.0 * fps);
                int minLatency = profile.minBufferMs;
                int maxLatency = profile.maxBufferMs;
                // Target latency is the midpoint of the profile's buffer range: min 2000 and max
                // 6000 give 4000.
                long targetLatency = (minLatency + maxLatency) / 2L;
                int reconnects = this.reconnectCount;
                int maxReconnects = this.config.network.maxRetries;
                Intrinsics.checkNotNullParameter(currentSourceClass, "sourceClass");
                state.getClass();
                Object action;
                decide: {
                    // A forced check skips the window rules and downgrades whenever a lower
                    // bitrate exists and the downgrade spacing allows it; otherwise nothing
                    // happens.
                    if (forced) {
                        if (canDowngrade) {
                            if (!canDowngrade || !state.mayDowngrade(now)) {
                                action = noAction;
                            } else {
                                state.lastDowngradeAt = now;
                                action = downgrade;
                            }
                        } else {
                            action = noAction;
                        }
                    } else if (currentSourceClass == SourceType.HTTP_FLV_LIVE && bufferedAhead > maxLatency + 3000L) {
                        if (reconnects >= maxReconnects) {
                            action = new FailureResult(new StableError("network", "network.live_retry_exhausted",
                                    "Live playback reconnect attempts were exhausted."));
                        } else {
                            action = reconnect;
                        }
                    } else {
                        if (windowMs >= 30000L) {
                            int totalFrames = droppedInWindow + expectedFrames;
                            // A window is healthy with at most 60 dropped frames, a drop share of
                            // at most 5% of dropped plus expected frames, fewer than 2 rebuffers
                            // and at most 3000 ms of rebuffering. Example: 50 dropped against 900
                            // expected is 50 / 950 ≈ 5.3%, so the window is unhealthy. A healthy
                            // window resets the unhealthy count.
                            if (droppedInWindow <= 60 && !((totalFrames > 0 ? (double) droppedInWindow / totalFrames : 0.0) > 0.05) && rebuffersInWindow < 2 && rebufferInWindowMs <= 3000L) {
                                state.unhealthyWindows = 0;
                                action = noAction;
                            } else if (++state.unhealthyWindows >= 2 && state.mayDowngrade(now)) {
                                state.unhealthyWindows = 0;
                                if (!canDowngrade || !state.mayDowngrade(now)) {
                                    action = noAction;
                                } else {
                                    state.lastDowngradeAt = now;
                                    action = downgrade;
                                }
                            } else {
                                action = noAction;
                            }
                        } else {
                            action = noAction;
                        }
                        if (action.equals(noAction)) {
                            // HLS live falls back to latency control. More than maxBufferMs + 3000
                            // ms behind jumps to the live edge, at most once per 30 s, and a
                            // blocked jump falls through to the speed rule. Otherwise playback
                            // runs at 1.03× while behind the target latency and at 1.0× otherwise.
                            // Example with max 6000 and target 4000: 9500 ms behind jumps, 5000 ms
                            // gives 1.03, and 3000 ms gives 1.0.
                            if (currentSourceClass == SourceType.HLS_LIVE && liveOffset != null) {
                                if (liveOffset.longValue() > maxLatency + 3000L) {
                                    Number lastJump = (Long) state.lastLiveJumpAt;
                                    if (lastJump == null || now - lastJump.longValue() >= 30000L) {
                                        state.lastLiveJumpAt = now;
                                        action = jumpToLiveEdge;
                                        break decide;
                                    }
                                }
                                action = new SpeedAction(liveOffset.longValue() > targetLatency ? 1.03F : 1.0F);
                            } else {
                                action = noAction;
                            }
                        }
                    }
                }
                boolean isSpeedAction = action instanceof SpeedAction;
                apply: {
                    // Live-edge actions only apply to active low-latency playback at normal speed
                    if (isSpeedAction || action.equals(jumpToLiveEdge) || action.equals(reconnect)) {
                        // Besides the conditions in the comment above, playWhenReady and
                        // pendingFlagA must both be true; a blocked action is dropped, but the
                        // window reset below still runs.
                        Ref.BooleanRef flag = this.pendingFlagA;
                        int lowLatency = this.liveMode == LivePlaybackMode.LOW_LATENCY ? 1 : 0;
                        ExoPlayer sessionPlayer = this.player;
                        if (sessionPlayer == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                            throw null;
                        }
                        boolean playWhenReady = sessionPlayer.getPlayWhenReady();
                        boolean active = this.isActive;
                        float speed = this.playbackSpeed;
                        flag.getClass();
                        if (lowLatency == 0 || !playWhenReady || !active || !flag.element || speed != 1.0F) {
                            break apply;
                        }
                    }
                    if (!this.isLiveNetwork && !action.equals(noAction)) {
                        if (action.equals(downgrade)) {
                            Integer lowerBitrate = nextLowerBitrate();
                            if (lowerBitrate != null) {
                                this.bitrateCap = lowerBitrate;
                                applyVideoConstraints();
                            }
                        } else if (action.equals(jumpToLiveEdge)) {
                            Player playerInterface = this.player;
                            if (playerInterface == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                                throw null;
                            }
                            // The speed is reset to playbackSpeed before seeking, so a 1.03×
                            // catch-up does not continue past the jump.
                            playerInterface.setPlaybackSpeed(this.playbackSpeed);
                            ExoPlayer sessionPlayer = this.player;
                            if (sessionPlayer == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                                throw null;
                            }
                            sessionPlayer.seekTo(sessionPlayer.getCurrentMediaItemIndex(), C.TIME_UNSET);
                        } else if (action.equals(reconnect)) {
                            // Managed sessions skip the reconnect; otherwise it counts toward
                            // maxRetries and reloads the stream.
                            if (!this.isManaged) {
                                this.reconnectCount++;
                                reloadLiveStream();
                                updateStallWatchdog();
                            }
                        } else if (isSpeedAction) {
                            // A speed action applies only while the user speed is 1.0, and never
                            // above 1.03.
                            if (this.playbackSpeed == 1.0F) {
                                Player playerInterface = this.player;
                                if (playerInterface == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                                    throw null;
                                }
                                float targetSpeed = ((SpeedAction) action).speed;
                                playerInterface.setPlaybackSpeed(targetSpeed > 1.03F ? 1.03F : targetSpeed);
                            }
                        } else {
                            if (!(action instanceof FailureResult)) {
                                throw new NoWhenBranchMatchedException();
                            }
                            failWithWatchdogError(((FailureResult) action).error);
                        }
                    }
                }
                if (windowMs >= 30000L) {
                    resetHealthWindow(now);
                }
            }
        }
    }

    /**
     * Derives the snapshot Metrics from statsCollector without storing anything back.
     * Buffered-ahead is the buffered position minus the position, clamped at 0, and only while
     * active and ready. Rebuffer duration adds the running part of an open rebuffer. The period
     * position is the player position minus the period's start in the window, clamped at 0. Bytes
     * come from the byte counter when one exists. Example: 1200 ms stored plus a rebuffer open for
     * 400 ms gives 1600.
     */
    public final Metrics buildMetrics(TimelineMessage timeline) {
        SessionStatsOrDecoderList stats = this.statsCollector;
        long now = SystemClock.elapsedRealtime();
        boolean active = this.isActive;
        long zero = 0L;
        Long noFrameCount = null;
        Long bufferedAhead;
        if (active && this.hasBecomeReady) {
            long ahead = timeline.bufferedPositionMs - timeline.positionMs;
            bufferedAhead = ahead < 0L ? 0L : ahead;
        } else {
            bufferedAhead = null;
        }
        Long liveOffset = timeline.liveOffsetMs;
        Metrics current = (Metrics) stats.metrics;
        Number rebufferStart = (Long) stats.rebufferStartOrDecoders;
        Long rebufferDuration;
        if (rebufferStart != null) {
            long startedAt = rebufferStart.longValue();
            Long previous = ((Metrics) stats.metrics).rebufferDurationMs;
            long base = previous != null ? previous.longValue() : 0L;
            long running = now - startedAt;
            rebufferDuration = base + (running < 0L ? 0L : running);
        } else {
            rebufferDuration = current.rebufferDurationMs;
        }
        Long clampedAhead;
        if (bufferedAhead != null) {
            long value = bufferedAhead;
            clampedAhead = value < 0L ? 0L : value;
        } else {
            clampedAhead = null;
        }
        Metrics updated = Metrics.copy(current, null, null, null, rebufferDuration, null, null, null, clampedAhead, liveOffset, null, null, null, 7287);
        Long periodPosition;
        if (this.isActive && this.hasBecomeReady) {
            ExoPlayer exoPlayer = this.player;
            if (exoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            if (!exoPlayer.getCurrentTimeline().isEmpty()) {
                ExoPlayer player = this.player;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                Timeline currentTimeline = player.getCurrentTimeline();
                ExoPlayer sessionPlayer = this.player;
                if (sessionPlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                Timeline.Period period = currentTimeline.getPeriod(sessionPlayer.getCurrentPeriodIndex(), new Timeline.Period(), false);
                Intrinsics.checkNotNullExpressionValue(period, "getPeriod(...)");
                ExoPlayer currentPlayer = this.player;
                if (currentPlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                long position = currentPlayer.getCurrentPosition() - Util.usToMs(period.positionInWindowUs);
                periodPosition = position >= 0L ? position : zero;
            } else {
                periodPosition = null;
            }
        } else {
            periodPosition = null;
        }
        ByteCounter counter = this.bytesReceived;
        return Metrics.copy(updated, null, null, null, null, null, null, null, null, null, null, periodPosition,
                counter != null ? Long.valueOf(((AtomicLong) counter.counter).get()) : noFrameCount, 2047);
    }

    /**
     * Handles a player error for the current item in three stages. RTMP sessions first try silent
     * recovery from a recoverable PlayerIOException in the cause chain. Next, a decoder-init
     * failure (4001, ERROR_CODE_DECODER_INIT_FAILED) under automatic quality may retry once at a
     * lower bitrate. Anything else sets status error, keeps the exception, classifies an ErrorKind
     * and emits Failure with the exception attached. The stall watchdog is disarmed in every
     * accepted case.
     */
    @Override
    public final void onPlayerError(AnalyticsListener.EventTime eventTime, PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        int errorCode = error.errorCode;
        if (!isCurrentEvent(eventTime)) {
            return;
        }
        this.stallWatchdog.disarm();
        boolean isRtmp = this.isLiveNetwork;
        Object match = null;
        // Recovery needs an active, attached, undisposed RTMP session and rtmpRecovery.canRecover
        // for the failure. It takes a new session id, resets the builder and shows buffering;
        // updateReconnect then schedules the retry or holds it while suspended. No Failure event
        // is sent on this path.
        if (isRtmp && this.isActive && !this.disposed && !this.detached) {
            Sequence causes = CauseChainWalkerKt.causeChain(error);
            FailurePredicate recoverable = FailurePredicate.PRIMARY;
            PlayerIOException failure = (PlayerIOException) SequencesKt.firstOrNull(new FilteringSequence(causes, true, recoverable));
            if (failure != null) {
                ErrorKind kind = failure.kind;
                boolean retryable = failure.retryable;
                if (this.rtmpRecovery.canRecover(kind, retryable)) {
                    cancelReconnect();
                    this.sourceBuilder.reset();
                    this.playbackState = "buffering";
                    this.errorKind = null;
                    this.playbackError = null;
                    this.pendingFailure = failure;
                    updateReconnect();
                    return;
                }
            }
        }
        // The retry needs automatic quality, an active, unmanaged, non-RTMP session, a known
        // selected bitrate, more than one bitrate, a lower bitrate and no earlier retry. Example:
        // with bitrates [6000000, 3000000, 1000000] and 6000000 selected, it caps at 3000000 and
        // re-prepares; a second 4001 fails.
        if (this.selectionState.quality == null && this.isActive && !this.isManaged && !isRtmp && errorCode == 4001) {
            Integer currentBitrate = this.selectedBitrate;
            if (currentBitrate != null) {
                int current = currentBitrate;
                Iterator iterator = this.availableBitrates.iterator();
                Object candidate;
                do {
                    if (!iterator.hasNext()) {
                        candidate = null;
                        break;
                    }
                    candidate = iterator.next();
                } while (((Number) candidate).intValue() >= current);
                Integer lowerBitrate = (Integer) candidate;
                if (lowerBitrate != null) {
                    int multipleBitrates = this.availableBitrates.size() > 1 ? 1 : 0;
                    int downgrades = this.downgradeCount;
                    FailureMode downgradeOnce = FailureMode.DOWNGRADE_ONCE;
                    if ((multipleBitrates != 0 && downgrades == 0 ? downgradeOnce : FailureMode.FAIL) == downgradeOnce) {
                        this.downgradeCount = downgrades + 1;
                        this.bitrateCap = lowerBitrate;
                        applyVideoConstraints();
                        this.playbackState = "opening";
                        prepare();
                        publishSnapshot();
                        updateStallWatchdog();
                        return;
                    }
                }
            }
        }
        this.playbackState = "error";
        this.playbackError = error;
        AndroidDecoderPolicy policy = this.decoderPolicy;
        Intrinsics.checkNotNullParameter(policy, "decoderPolicy");
        Throwable cause = error.getCause();
        ErrorKind kind;
        classify: {
            // Classification walks the cause chain starting at error.getCause(), not the error
            // itself, in this order: a classifiable PlayerIOException's kind, any
            // PlayerException's kind, CancellationException as LOAD_CANCELLED,
            // UnknownHostException as DNS_FAILURE, and an HTTP 403 response as ACCESS_DENIED. A
            // null cause goes straight to the error-code table.
            if (cause != null) {
                Sequence causes = CauseChainWalkerKt.causeChain(cause);
                FailurePredicate classifiable = FailurePredicate.SECONDARY;
                PlayerIOException failure = (PlayerIOException) SequencesKt.firstOrNull(new FilteringSequence(causes, true, classifiable));
                if (failure != null) {
                    kind = failure.kind;
                    break classify;
                }
            }
            if (cause != null) {
                Iterator iterator = CauseChainWalkerKt.causeChain(cause).iterator();
                while (true) {
                    Iterator causeIterator = (Iterator) iterator;
                    if (!causeIterator.hasNext()) {
                        break;
                    }
                    Object candidate = causeIterator.next();
                    if ((Throwable) candidate instanceof PlayerException) {
                        match = candidate;
                        break;
                    }
                }
                Throwable playerException = (Throwable) match;
                if (playerException != null) {
                    kind = ((PlayerException) playerException).kind;
                    break classify;
                }
            }
            cancelled: {
                if (cause != null) {
                    Iterator iterator = CauseChainWalkerKt.causeChain(cause).iterator();
                    Iterator causeIterator;
                    do {
                        causeIterator = (Iterator) iterator;
                        if (!causeIterator.hasNext()) {
                            break cancelled;
                        }
                    } while (!((Throwable) causeIterator.next() instanceof CancellationException));
                    kind = ErrorKind.LOAD_CANCELLED;
                    break classify;
                }
            }
            unknownHost: {
                if (cause != null) {
                    Iterator iterator = CauseChainWalkerKt.causeChain(cause).iterator();
                    Iterator causeIterator;
                    do {
                        causeIterator = (Iterator) iterator;
                        if (!causeIterator.hasNext()) {
                            break unknownHost;
                        }
                    } while (!((Throwable) causeIterator.next() instanceof UnknownHostException));
                    kind = ErrorKind.DNS_FAILURE;
                    break classify;
                }
            }
            forbidden: {
                if (cause != null) {
                    Iterator iterator = CauseChainWalkerKt.causeChain(cause).iterator();
                    Throwable current;
                    do {
                        Iterator causeIterator = (Iterator) iterator;
                        if (!causeIterator.hasNext()) {
                            break forbidden;
                        }
                        current = (Throwable) causeIterator.next();
                    } while (!(current instanceof HttpDataSource.InvalidResponseCodeException) || ((HttpDataSource.InvalidResponseCodeException) current).responseCode != 403);
                    kind = ErrorKind.ACCESS_DENIED;
                    break classify;
                }
            }
            // Error-code table: 4005 (ERROR_CODE_DECODING_FORMAT_UNSUPPORTED) is
            // DECODER_UNSUPPORTED unless hardware is required. 4005 under that policy, 4001 and
            // 4003 are DECODER_UNAVAILABLE, and 2005 (ERROR_CODE_IO_FILE_NOT_FOUND) is
            // SOURCE_MISSING. Other 2xxx codes are NETWORK_ERROR, 3xxx codes
            // CONTAINER_UNSUPPORTED, and everything else PLATFORM_FAILURE. Example: a bad HTTP
            // status, code 2004, is NETWORK_ERROR.
            kind = ErrorKind.DECODER_UNAVAILABLE;
            if (errorCode == 4005) {
                if (policy != AndroidDecoderPolicy.HARDWARE_REQUIRED) {
                    kind = ErrorKind.DECODER_UNSUPPORTED;
                }
            } else if (errorCode != 4001 && errorCode != 4003) {
                if (errorCode == 2005) {
                    kind = ErrorKind.SOURCE_MISSING;
                } else if (2000 <= errorCode && errorCode < 3000) {
                    kind = ErrorKind.NETWORK_ERROR;
                } else if (3000 <= errorCode && errorCode < 4000) {
                    kind = ErrorKind.CONTAINER_UNSUPPORTED;
                } else {
                    kind = ErrorKind.PLATFORM_FAILURE;
                }
            }
        }
        this.errorKind = kind;
        Intrinsics.checkNotNull(kind);
        Failure errorEvent = new Failure(kind, error);
        this.eventSink.invoke(errorEvent);
        publishSnapshot();
    }

    /**
     * Returns the largest available bitrate below the current one, or null. A fixed quality always
     * gives null. The reference is selectedBitrate, else bitrateCap; with neither, the result is
     * null. availableBitrates is sorted descending, so the first entry below the reference is the
     * next step down. Example: [6000000, 3000000, 1000000] with 4000000 gives 3000000, and with
     * 1000000 gives null.
     */
    public final Integer nextLowerBitrate() {
        VideoQuality manualSelection = this.selectionState.quality;
        Object found = null;
        if (manualSelection != null) {
            return null;
        }
        Integer current = this.selectedBitrate;
        if (current == null) {
            current = this.bitrateCap;
            if (current == null) {
                return null;
            }
        }
        int currentValue = current;
        Iterator iterator = this.availableBitrates.iterator();
        while (iterator.hasNext()) {
            Object candidate = iterator.next();
            if (((Number) candidate).intValue() < currentValue) {
                found = candidate;
                break;
            }
        }
        return (Integer) found;
    }

    /**
     * How far playback is behind the live edge, in ms, or null. RTMP, an empty timeline and
     * windows without a start time give null. Otherwise the window's start is subtracted from the
     * current wall-clock time, corrected by the window's elapsed-realtime epoch offset. The
     * content position is subtracted from that, and a negative result clamps to 0. Example: 65000
     * ms since window start with content position 60000 gives 5000.
     */
    public final Long liveOffsetMs() {
        if (!this.isLiveNetwork) {
            ExoPlayer exoPlayer = this.player;
            if (exoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            Timeline.Window currentWindow = new Timeline.Window();
            Timeline timeline = exoPlayer.getCurrentTimeline();
            boolean empty = timeline.isEmpty();
            long zero = 0L;
            long offset;
            if (empty || timeline.getWindow(exoPlayer.getCurrentMediaItemIndex(), currentWindow, 0L).windowStartTimeMs == C.TIME_UNSET) {
                offset = C.TIME_UNSET;
            } else {
                long liveEdge = Util.getNowUnixTimeMs(currentWindow.elapsedRealtimeEpochOffsetMs) - currentWindow.windowStartTimeMs;
                // getContentPosition() checks the application thread itself.
                offset = liveEdge - exoPlayer.getContentPosition();
            }
            Long boxedOffset = offset;
            if (offset == C.TIME_UNSET) {
                boxedOffset = null;
            }
            if (boxedOffset != null) {
                long value = boxedOffset;
                return value >= 0L ? value : zero;
            }
        }
        return null;
    }

    /**
     * Runs an action wrapped in PlaybackAction kind 2. Any throwable clears the health flag
     * instead of propagating. Afterwards, if the flag is false, whether from this call or an
     * earlier failure, PlayerException(PLATFORM_FAILURE) is thrown.
     */
    public final void runOnPlayer(Function0 action) {
        Ref.BooleanRef health = this.healthFlag;
        player.PlaybackAction task = new player.PlaybackAction(action, 2, this);
        try {
            task.invoke();
        } catch (Throwable e) {
            health.element = false;
        }
        if (!health.element) {
            throw new PlayerException(ErrorKind.PLATFORM_FAILURE, null);
        }
    }

    /**
     * Opens the decoder watch window, then prepares the player. Under HARDWARE_REQUIRED, and only
     * when no placeholder is in use, a placeholder surface is first attached and recorded as the
     * pending output; it is secure when DRM is present. onVideoDecoderInitialized or an audio-only
     * READY later swaps it for the real surface.
     */
    public final void prepare() {
        this.decoderWatchStart = SystemClock.elapsedRealtime();
        this.decoderName = null;
        if (this.decoderPolicy == AndroidDecoderPolicy.HARDWARE_REQUIRED && !this.usingDecoderSurface) {
            boolean secure = true;
            this.usingDecoderSurface = true;
            if (this.drmSessionManager == null) {
                secure = false;
            }
            Context appContext = this.context;
            DecoderSurfaceHolder holder = new DecoderSurfaceHolder(appContext, secure);
            PlaceholderSurface decoderSurface = (PlaceholderSurface) holder.surface;
            SurfaceSwitcher state = this.surfaceState;
            // A secure output source with a non-secure placeholder throws
            // SECURE_DECODER_UNAVAILABLE; a placeholder already pending fails the state check with
            // IllegalStateException.
            if (state.source.secure && !secure) {
                ErrorKind kind = ErrorKind.SECURE_DECODER_UNAVAILABLE;
                throw new PlayerException(kind, null);
            }
            if (state.pendingOutput != null) {
                throw new IllegalStateException("Check failed.");
            }
            state.pendingOutput = holder;
            attachSurface(this, decoderSurface);
            state.currentSurface = decoderSurface;
        }
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        exoPlayer.prepare();
    }

    /**
     * Starts the decoder-reset metric at 0 when the audio renderer is enabled, so it reads 0
     * rather than null before onVideoDecoderReleased first increments it.
     */
    @Override
    public final void onAudioEnabled(AnalyticsListener.EventTime eventTime, DecoderCounters decoderCounters) {
        Intrinsics.checkNotNullParameter(decoderCounters, "decoderCounters");
        if (isCurrentEvent(eventTime)) {
            SessionStatsOrDecoderList stats = this.statsCollector;
            Metrics metrics = (Metrics) stats.metrics;
            if (metrics.decoderResets == null) {
                stats.metrics = Metrics.copy(metrics, null, null, null, null, null, 0L, null, null, null, null, null, null, 8159);
            }
        }
    }

    /**
     * LOW_LATENCY uses the lowLatency preset and every other mode the stable preset, resolved for
     * this device's tier and the current source class.
     */
    public final BufferProfile abrProfile(LivePlaybackMode livePlaybackMode) {
        DeviceTier tier = this.deviceProfile.tier;
        SourceType currentSourceClass = this.sourceType;
        String preset = livePlaybackMode == LivePlaybackMode.LOW_LATENCY ? "lowLatency" : "stable";
        return SharedHelpers.resolveBufferProfile(tier, currentSourceClass, new BufferRequest(preset, null, null, null));
    }

    /**
     * Records one reconnect both in the session counter used by checkHealth's retry limit and in
     * the metrics, emits a RetryEvent with the given attempt, delay and timestamp, and publishes;
     * it does nothing after dispose.
     */
    public final void reportReconnect(int attempt, long delayMs, long timestamp) {
        if (this.disposed) {
            return;
        }
        this.reconnectCount++;
        SessionStatsOrDecoderList stats = this.statsCollector;
        Metrics metrics = (Metrics) stats.metrics;
        Long reconnects = metrics.reconnectCount;
        stats.metrics = Metrics.copy(metrics, null, null, null, null, null, null, null, null, null,
                (reconnects != null ? reconnects.longValue() : 0L) + 1L, null, null, 7167);
        RetryEvent reconnectEvent = new RetryEvent(attempt, delayMs, timestamp);
        this.eventSink.invoke(reconnectEvent);
        publishSnapshot();
    }

    /**
     * RTMP low-latency guard run from checkHealth. It acts only for an active, undisposed,
     * attached session that is not in error and has no reconnect pending. In low-latency mode,
     * while not suspended, it reloads when pendingFlagB is set or when more than the profile's
     * maxBufferMs is buffered ahead. Example: maxBufferMs 4000 with 5200 ms ahead triggers a
     * reload. With recovery enabled, up to 3 such reloads are reported; after that, or with
     * recovery disabled, the session fails with RESOURCE_EXHAUSTED.
     */
    public final void checkLiveLatency() {
        if (this.isLiveNetwork && this.isActive && !this.disposed && !this.detached && !Intrinsics.areEqual(this.playbackState, "error") && this.pendingFailure == null && this.pendingReconnect == null) {
            Ref.BooleanRef flag = this.pendingFlagB;
            int lowLatency = this.liveMode == LivePlaybackMode.LOW_LATENCY ? 1 : 0;
            boolean suspended = isSuspended();
            ExoPlayer exoPlayer = this.player;
            if (exoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            long bufferedPosition = exoPlayer.getBufferedPosition();
            ExoPlayer player = this.player;
            if (player == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            long ahead = bufferedPosition - player.getCurrentPosition();
            long bufferedAhead = ahead < 0L ? 0L : ahead;
            int maxLatency = this.abrController.defaultProfile.maxBufferMs;
            flag.getClass();
            if (lowLatency != 0 && !suspended && (flag.element || bufferedAhead > maxLatency)) {
                RtmpRecovery recovery = this.rtmpRecovery;
                if (recovery.enabled) {
                    int attempts = recovery.attempts;
                    // The attempts counter is the same one updateReconnect advances for each
                    // backoff step, so backoff reconnects already used count against these 3.
                    if (attempts < 3) {
                        recovery.attempts = attempts + 1;
                        reportReconnect(this.rtmpRecovery.attempts, 0L, SystemClock.elapsedRealtime());
                        reloadLiveStream();
                        return;
                    }
                }
                this.playbackState = "error";
                ErrorKind kind = this.errorKind = ErrorKind.RESOURCE_EXHAUSTED;
                this.sourceBuilder.reset();
                Player playerInterface = this.player;
                if (playerInterface == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                playerInterface.pause();
                this.eventSink.invoke(new Failure(kind, null));
                publishSnapshot();
            }
        }
    }

    /**
     * Each released video decoder adds one to the decoder-reset metric.
     */
    @Override
    public final void onVideoDecoderReleased(AnalyticsListener.EventTime eventTime, String decoderName) {
        if (!isCurrentEvent(eventTime)) {
            return;
        }
        SessionStatsOrDecoderList stats = this.statsCollector;
        Metrics metrics = (Metrics) stats.metrics;
        Long resets = metrics.decoderResets;
        stats.metrics = Metrics.copy(metrics, null, null, null, null, null, (resets != null ? resets.longValue() : 0L) + 1L, null, null, null, null, null, null, 8159);
    }

    /**
     * Arms or disarms the stall watchdog; managed and RTMP sessions always disarm. It arms only
     * while active, playing when ready and holding an item: in the FIRST_FRAME phase before the
     * first frame, and afterwards in the REBUFFER phase only while buffering. Any other state
     * disarms. A call in the phase already armed keeps the running timer, so the timeout counts
     * from the first arm. Each new arm takes a new token, clamps the read timeout at 0 and
     * schedules a WatchdogTimeoutTask.
     */
    public final void updateStallWatchdog() {
        boolean managed = this.isManaged;
        StallWatchdog watchdog = this.stallWatchdog;
        if (!managed && !this.isLiveNetwork) {
            long currentGeneration = this.generation;
            boolean active = this.isActive;
            ExoPlayer exoPlayer = this.player;
            if (exoPlayer == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            boolean playWhenReady = exoPlayer.getPlayWhenReady();
            Player playerInterface = this.player;
            if (playerInterface == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            MediaItem currentItem = playerInterface.getCurrentMediaItem();
            int buffering = 0;
            int hasItem = currentItem != null ? 1 : 0;
            ExoPlayer player = this.player;
            if (player == null) {
                Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                throw null;
            }
            if (player.getPlaybackState() == Player.STATE_BUFFERING) {
                buffering = 1;
            }
            boolean firstFrame = this.firstFrameRendered;
            long timeoutMs = this.config.network.readTimeoutMs;
            String state = this.playbackState;
            ErrorReporter callback = new ErrorReporter(currentGeneration, this);
            watchdog.getClass();
            Intrinsics.checkNotNullParameter(state, "playbackState");
            if (active && playWhenReady && hasItem != 0) {
                StableError errorInfo;
                PlaybackEvent phase;
                if (!firstFrame) {
                    errorInfo = new StableError("network", "media3.first_frame_timeout",
                            "Media3 did not render the first frame before the read timeout.");
                    phase = PlaybackEvent.FIRST_FRAME;
                } else {
                    if (buffering == 0) {
                        watchdog.disarm();
                        return;
                    }
                    errorInfo = new StableError("network", "media3.stall_timeout", "Media3 remained stalled beyond the read timeout.");
                    phase = PlaybackEvent.REBUFFER;
                }
                if ((PlaybackEvent) watchdog.phase == phase) {
                    return;
                }
                long token = watchdog.token += 1L;
                watchdog.phase = phase;
                if (timeoutMs < 0L) {
                    timeoutMs = 0L;
                }
                String description = "Media3(phase=" + phase.wireName + ", timeoutMs=" + timeoutMs + ", state=" + state + ")";
                ((SessionCallback) watchdog.scheduler).schedule(timeoutMs, new WatchdogTimeoutTask(watchdog, token, callback, errorInfo, description));
                return;
            }
            watchdog.disarm();
            return;
        }
        watchdog.disarm();
    }

    /**
     * Stops playback while keeping the session reusable by play; the metrics rebuffer and the
     * focus timeout end even when already inactive. For an active session it saves the resume
     * position and the live-edge flag and folds any open rebuffer into totalRebufferMs. It cancels
     * reconnects, resets the builder, closes the decoder watch and stops the periodic tick. The
     * player is paused and stopped, so play later finds STATE_IDLE and re-prepares. A false health
     * flag makes the runOnPlayer calls throw PlayerException.
     */
    public final void pause() {
        this.statsCollector.endRebuffer(SystemClock.elapsedRealtime());
        cancelFocusLossTimeout();
        if (!this.isActive) {
            return;
        }
        ((AtomicLong) this.positionPoller.videoLoadGeneration).incrementAndGet();
        this.pendingPeriodGeometry.clear();
        this.stallWatchdog.disarm();
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        this.resumePositionMs = Math.max(0L, exoPlayer.getCurrentPosition());
        Number liveOffset = liveOffsetMs();
        // Example: at 1500 ms behind the live edge, play resumes at the edge; at 2500 ms it
        // resumes at the saved position.
        if (liveOffset != null && liveOffset.longValue() <= 2000L) {
            this.resumeAtLiveEdge = true;
        }
        Number startedAt = this.rebufferStartedAt;
        if (startedAt != null) {
            this.totalRebufferMs = SystemClock.elapsedRealtime() - startedAt.longValue() + this.totalRebufferMs;
        }
        this.rebufferStartedAt = null;
        this.isActive = false;
        cancelReconnect();
        this.sourceBuilder.reset();
        this.decoderWatchStart = Long.MAX_VALUE;
        this.decoderName = null;
        this.mainHandler.removeCallbacks(this.retryRunnableTask);
        Player playerInterface = this.player;
        if (playerInterface == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        playerInterface.pause();
        ExoPlayer player = this.player;
        if (player == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        player.stop();
        runOnPlayer(new StopCheckOrFocusFactory(4, this));
        SurfaceSwitcher state = this.surfaceState;
        Surface attached = state.currentSurface;
        if (attached != null) {
            runOnPlayer(new SurfaceAction(this, attached, 1));
            state.currentSurface = null;
        }
        // Status becomes paused unless it is error, completed or idle, which stay as they are.
        if (!Intrinsics.areEqual(this.playbackState, "error") && !Intrinsics.areEqual(this.playbackState, "completed") && !Intrinsics.areEqual(this.playbackState, "idle")) {
            this.playbackState = "paused";
        }
        publishSnapshot();
    }

    /**
     * Stores the latest non-negative bitrate estimate in the metrics; negative estimates are
     * ignored.
     */
    @Override
    public final void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
        if (isCurrentEvent(eventTime)) {
            SessionStatsOrDecoderList stats = this.statsCollector;
            if (bitrateEstimate >= 0L) {
                stats.metrics = Metrics.copy((Metrics) stats.metrics, null, null, null, null, null, null, bitrateEstimate, null, null, null, null, null, 8127);
                return;
            }
            stats.getClass();
        }
    }

    /**
     * Starts a health window at now and takes the dropped-frame, rebuffer-count and rebuffer-time
     * counters as its baseline.
     */
    public final void resetHealthWindow(long now) {
        this.windowStart = now;
        this.baselineDroppedFrames = this.droppedFrames;
        this.baselineRebufferCount = this.rebufferCount;
        this.baselineRebufferMs = this.totalRebufferMs;
    }

    /**
     * Rebuilds a live load from scratch; checkHealth also uses it for HTTP-FLV reconnects. It
     * first resets pending work, generations, the decoder watch, first-frame and readiness flags,
     * errors, the status (to opening) and the track lists. cancelReconnect runs before the item is
     * built, so the item carries the new sessionId that isCurrentEvent expects. The item uses the
     * source locator, MIME type video/x-flv and identity.sessionId as its media id.
     */
    public final void reloadLiveStream() {
        this.retryBudget.element = null;
        this.pendingFlagB.element = false;
        ((AtomicLong) this.positionPoller.videoLoadGeneration).incrementAndGet();
        this.pendingPeriodGeometry.clear();
        cancelReconnect();
        this.sourceBuilder.reset();
        this.generation += 1L;
        this.decoderWatchStart = Long.MAX_VALUE;
        this.decoderName = null;
        this.firstFrameRendered = false;
        this.hasBecomeReady = false;
        this.errorKind = null;
        this.playbackError = null;
        this.playbackState = "opening";
        EmptyList emptyList = (EmptyList) (this.audioTracks = EmptyList.INSTANCE);
        this.lastDashTracks = null;
        // Video tracks are kept when a quality is fixed, so the fixed choice stays visible across
        // the reload.
        if (this.selectionState.quality == null) {
            this.videoTracks = emptyList;
        }
        this.resetEpoch.invoke();
        MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();
        ImmutableList emptyImmutableList = ImmutableList.of();
        ImmutableMap emptyImmutableMap = ImmutableMap.of();
        List streamKeys = Collections.EMPTY_LIST;
        ImmutableList subtitleConfigurations = ImmutableList.of();
        MediaItem.LiveConfiguration.Builder liveConfigurationBuilder = new MediaItem.LiveConfiguration.Builder();
        MediaItem.RequestMetadata requestMetadata = MediaItem.RequestMetadata.EMPTY;
        String mediaId = this.identity.sessionId;
        mediaId.getClass();
        Uri uri = Uri.parse(this.source.locator);
        Long tag = this.sessionId;
        MediaItem.Builder localConfiguration = new MediaItem.Builder().setUri(uri).setMimeType("video/x-flv").setStreamKeys(streamKeys).setSubtitleConfigurations(subtitleConfigurations).setTag(tag);
        MediaItem mediaItem = localConfiguration.setMediaId(mediaId).setClippingConfiguration(clippingBuilder.build()).setLiveConfiguration(liveConfigurationBuilder.build()).setMediaMetadata(MediaMetadata.EMPTY).setRequestMetadata(requestMetadata).build();
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        exoPlayer.stop();
        ExoPlayer player = this.player;
        if (player == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        // Removing up to Integer.MAX_VALUE clears every item whatever the playlist length, since
        // the end index is limited to the playlist size.
        player.removeMediaItems(0, Integer.MAX_VALUE);
        ExoPlayer sessionPlayer = this.player;
        if (sessionPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        MediaSource mediaSource = this.sourceBuilder.createMediaSource(this.context, mediaItem);
        // setMediaSources() checks the application thread itself.
        List mediaSources = Collections.singletonList(mediaSource);
        // The list replaces every item and starts at item 0, position 0.
        sessionPlayer.setMediaSources(mediaSources, 0, 0L);
        SurfaceSwitcher state = this.surfaceState;
        long expectedGeneration = this.generation;
        if (expectedGeneration == this.generation) {
            DecoderSurfaceHolder holder = state.pendingOutput;
            Surface output;
            if (holder == null || (output = (PlaceholderSurface) holder.surface) == null) {
                output = state.surface;
            }
            if (output != null) {
                attachSurface(this, output);
                state.currentSurface = output;
            }
        }
        prepare();
        ExoPlayer currentPlayer = this.player;
        if (currentPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
            throw null;
        }
        // Without a playback intent, the stream is prepared but held paused.
        currentPlayer.setPlayWhenReady(((LifecycleState) this.lifecycle.value).playbackIntended);
        publishSnapshot();
    }

    /**
     * Suspended means either playback is not intended or audio focus has paused it; RTMP
     * reconnects and latency reloads wait while it holds.
     */
    public final boolean isSuspended() {
        LifecycleState state = (LifecycleState) this.lifecycle.value;
        return !state.playbackIntended || state.focusPaused;
    }

    @Override
    public final void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int droppedCount, long elapsedMs) {
        if (!isCurrentEvent(eventTime)) {
            return;
        }
        // droppedFrames takes every count; the metrics only take non-negative counts.
        this.droppedFrames += droppedCount;
        SessionStatsOrDecoderList stats = this.statsCollector;
        if (droppedCount >= 0) {
            Metrics metrics = (Metrics) stats.metrics;
            Long dropped = metrics.droppedFrames;
            stats.metrics = Metrics.copy(metrics, null, null, null, null, (dropped != null ? dropped.longValue() : 0L) + droppedCount, null, null, null, null, null, null, null, 8175);
            return;
        }
        stats.getClass();
    }

    /**
     * Selects an audio track by id; a disposed or detached session throws SESSION_STALE. The id is
     * looked up among options built from currentTracks, so during DASH gap periods the last real
     * tracks are used. The resulting intent is stored for later track changes before it goes to
     * the selector.
     */
    public final void selectAudioTrack(String trackId) {
        Intrinsics.checkNotNullParameter(trackId, "trackId");
        if (this.disposed || this.detached) {
            throw new PlayerException(ErrorKind.SESSION_STALE, null);
        }
        Tracks tracks = currentTracks();
        boolean dashSource = this.isDashSource;
        SharedHelpers.findById(trackId, SharedHelpers.buildTrackGroups(tracks, dashSource));
        YlAudioIntent override = this.trackOverride = new YlAudioIntent(trackId, dashSource);
        this.trackSelector.setAudioIntent(override);
    }

    /**
     * Validates and applies user video limits. Each given value must pass checkPolicyInRange, and
     * with a fixed quality that quality must fit the new caps. These checks run before any field
     * changes, so a throw leaves the previous constraints in force. Values are narrowed to int by
     * a plain cast. On success the constraints are stored, the fixed-video intent is rebuilt and
     * the selector parameters are updated.
     */
    public final void setVideoConstraint(app.android.protocol.VideoConstraintsMessage constraint) {
        Intrinsics.checkNotNullParameter(constraint, "constraint");
        Long[] values = new Long[3];
        Long maxWidth = constraint.maxWidth;
        values[0] = maxWidth;
        Long maxHeight = constraint.maxHeight;
        values[1] = maxHeight;
        Long maxBitrate = constraint.maxBitrate;
        values[2] = maxBitrate;
        List presentValues = CollectionsKt.filterNotNull(CollectionsKt.listOf(values));
        int size = presentValues.size();
        int i = 0;
        while (i < size) {
            Object value = presentValues.get(i);
            i++;
            AmfIo.checkPolicyInRange(((Number) value).longValue(), true);
        }
        QualityConstraint constraints = new QualityConstraint(maxWidth != null ? Integer.valueOf((int) maxWidth.longValue()) : null,
                maxHeight != null ? Integer.valueOf((int) maxHeight.longValue()) : null,
                maxBitrate != null ? Integer.valueOf((int) maxBitrate.longValue()) : null);
        VideoQuality manualSelection = this.selectionState.quality;
        if (manualSelection != null) {
            AmfIo.checkQualityCaps(manualSelection, constraints, this.deviceProfile.toConstraints());
        }
        this.trackConstraints = constraints;
        updateSelectionOverride();
        applyVideoConstraints();
    }

    /**
     * The selector's fixed-video intent exists only while a quality is fixed and carries the
     * current user and device limits; otherwise it is cleared.
     */
    public final void updateSelectionOverride() {
        ParametersTrackSelector selector = this.trackSelector;
        VideoQuality manualSelection = this.selectionState.quality;
        selector.fixedVideo = manualSelection != null ? new FixedVideoIntent(manualSelection, this.trackConstraints, this.deviceProfile.toConstraints()) : null;
    }

    /**
     * RTMP only. Pushes the suspended state to every live-gate listener under the gate's lock.
     * While suspended, a posted reconnect is unposted with its remaining delay kept, and
     * pendingFlagB is set once the stream has been ready with recovery enabled. While active and
     * not suspended, a pending failure becomes a reconnect with a backoff of 500, 1000 or 2000 ms
     * by attempt, which is reported and posted. A reconnect unposted by an earlier suspend is
     * posted again with its remaining delay.
     */
    public final void updateReconnect() {
        if (this.isLiveNetwork) {
            boolean suspended = isSuspended();
            LiveStreamGate gate = this.sourceBuilder.liveGate;
            if (gate != null) {
                synchronized (gate) {
                    gate.suspended = suspended;
                    Iterator iterator = ((LinkedHashSet) gate.listeners).iterator();
                    while (iterator.hasNext()) {
                        ((SuspendListener) iterator.next()).onSuspendChanged(suspended);
                    }
                }
            }
            if (suspended) {
                if (this.rtmpRecovery.enabled && this.hasBecomeReady) {
                    this.pendingFlagB.element = true;
                }
                PostedReconnect runnable = this.reconnectRunnable;
                if (runnable != null) {
                    this.mainHandler.removeCallbacks(runnable);
                    // Keep the remaining delay so the reconnect resumes where it left off
                    long remaining = this.reconnectDeadline - SystemClock.elapsedRealtime();
                    // Example: a 2000 ms reconnect suspended 1200 ms after posting keeps 800 ms;
                    // one already overdue keeps 0.
                    this.reconnectDelayMs = remaining < 0L ? 0L : remaining;
                    this.reconnectRunnable = null;
                }
            } else if (this.isActive && !this.disposed && !this.detached) {
                PlayerIOException failure = this.pendingFailure;
                if (failure != null) {
                    RtmpRecovery recovery = this.rtmpRecovery;
                    ErrorKind kind = failure.kind;
                    boolean retryable = failure.retryable;
                    recovery.getClass();
                    Intrinsics.checkNotNullParameter(kind, "kind");
                    Number delay;
                    if (!recovery.canRecover(kind, retryable)) {
                        delay = null;
                    } else {
                        // The backoff index is the attempt count before incrementing, while the
                        // report uses the count after it, so the first failure waits 500 ms and is
                        // reported as attempt 1. A failure that canRecover now rejects throws
                        // IllegalStateException.
                        int attempt = recovery.attempts++;
                        delay = (new long[]{500L, 1000L, 2000L})[attempt];
                    }
                    if (delay == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    long delayMs = delay.longValue();
                    this.pendingFailure = null;
                    long session = this.sessionId;
                    this.reconnectDelayMs = delayMs;
                    reportReconnect(this.rtmpRecovery.attempts, delayMs, SystemClock.elapsedRealtime());
                    // The task captures the session id current when the reconnect is scheduled.
                    this.pendingReconnect = new TextureReleaseTask(session, this);
                }
                TextureReleaseTask task = this.pendingReconnect;
                if (task != null && this.reconnectRunnable == null) {
                    long now = SystemClock.elapsedRealtime();
                    long delayMs = this.reconnectDelayMs;
                    this.reconnectDeadline = now + delayMs;
                    PostedReconnect runnable = this.reconnectRunnable = new PostedReconnect(this, task, 4, false);
                    this.mainHandler.postDelayed(runnable, delayMs);
                }
            }
        }
    }

    // Set by the Media3 open (player.PlaybackAction kind 4) and read by its restore (kind 3): the
    // codec lock shared with the track selector and the renderers, and an explicit decoder choice
    // that replaces the policy's default (codec.CodecChooser) when set.
    public app.format.FormatFilter codecFilter;
    public androidx.media3.exoplayer.mediacodec.MediaCodecSelector codecSelector;
    // The open's per-source state that nothing else in the session keeps: reset at each open.
    public boolean live;
    public boolean opening;
    public boolean ended;
    public boolean stalled;
    public int bitrate;
    public Format videoFormat;
    public Format audioFormat;
    public androidx.media3.common.util.Size videoSize;
    public androidx.media3.common.util.Size displaySize;
    public androidx.media3.common.util.Size surfaceSize;
    public Object lastFrame;
    public Object lastMetadata;
    public Object subtitle;
    public Object chapter;
    public long bytesLoaded;
    // The load's buffer limits (maxBytes, maxDurationMs, backBufferMs of its BufferStrategy), each
    // narrowed to int or null when unset.
    public kotlin.Triple bufferLimits;
}
