package player;

import analytics.EventCollector;
import analytics.FrameStats;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.StartupStats;
import android.view.Surface;

import auth.TokenHolder;

import base.Utils;

import callbacks.NoArgRef;

import clip.ClipBuilder;

import codec.CodecChooser;

import collect.ArrayFrozenList;
import collect.FrozenIterator;
import collect.FrozenList;

import core.FailedResult;
import core.UnitValue;

import drm.DrmSettings;

import engine.AbortedException;
import engine.AbrProfile;
import engine.AdaptiveLoadControl;
import engine.BufferConfig;
import engine.EngineEvent;
import engine.EngineException;
import engine.EngineRendererSetup;
import engine.EngineState;
import engine.EpochTracker;
import engine.ErrorCode;
import engine.EventLog;
import engine.MetricsCollector;
import engine.MetricsListener;
import engine.MonitorConfig;
import engine.OpenRequest;
import engine.PlayIntent;
import engine.PlayerController;
import app.playback.PlayerEngine;
import engine.PlayerEntry;
import engine.ResumePoint;
import engine.SessionMonitor;
import engine.SourceKind;
import engine.SurfaceBinding;
import engine.SurfaceProvider;
import engine.TextOptions;
import engine.TierConfig;
import engine.TierPlan;
import engine.TierRequest;
import engine.TrackManager;
import engine.TrackPreference;

import functions.Action;
import functions.BiCallback;

import geometry.Size;

import hooks.Relay;

import jobs.Cancellable;

import locks.LockManager;

import media.AudioSettings;
import media.ClipProperties;
import media.LiveBuilder;
import media.LiveSettings;
import media.LocalSource;
import media.MediaEntry;
import media.Metadata;
import media.PlaybackError;
import media.PlayerBase;
import media.RequestInfo;

import model.ContainerFormat;
import model.DisplaySettings;
import model.EngineConfig;
import model.OptionalTrackCommand;
import model.SourceSpec;
import model.StartupSnapshot;
import model.StreamType;
import app.android.protocol.TrackCommand;
import model.TrackInfo;

import network.RequestFactory;

import playback.PlayerBuilder;
import playback.PlayerImpl;
import playback.SupplierRef;

import render.RendererSetup;

import results.Results;

import runtime.Checks;

import setup.Defaults;

import source.SourceHandle;

import support.Deferred;
import support.EventRef;

import video.DummySurface;

import java.net.URI;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;

/**
 * Each instance bundles one of several small actions; kind picks the branch, and target and
 * argument must hold the types that branch casts them to, or invoke() throws ClassCastException.
 */
public final class PlaybackAction implements Action {

    // selects which of the bundled actions invoke() runs
    public final int kind;
    public final Object target;
    public final Object argument;

    public PlaybackAction(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                {
                    Regex regex = (Regex) this.target;
                    String input = (String) this.argument;
                    Matcher matcher = regex.nativePattern.matcher(input);
                    Checks.checkExpression("matcher(...)", matcher);
                    // Searching from index 0 resets the matcher, so the first match is found
                    // anywhere in the input; no match yields null rather than an empty result.
                    if (matcher.find(0)) {
                        return new MatchResult(matcher, input);
                    }
                    return null;
                }
            case 1:
                {
                    CompletableFuture completableFuture = (CompletableFuture) this.target;
                    Cancellable cancellable = (Cancellable) this.argument;
                    // Cancel the underlying work only if this call completed the future; if it had
                    // already completed or failed, the job is left alone.
                    if (completableFuture.completeExceptionally(new AbortedException())) {
                        cancellable.cancel();
                    }
                    return UnitValue.INSTANCE;
                }
            case 2:
                {
                    Action before = (Action) this.target;
                    PlayerEngine engine = (PlayerEngine) this.argument;
                    // The wrapped action runs first, so the error check below sees the player
                    // state it leaves behind.
                    before.invoke();
                    PlayerImpl player = engine.exoPlayer;
                    if (player == null) {
                        Checks.failUninitialized("exoPlayer");
                        throw null;
                    }
                    player.checkThread();
                    PlaybackError error = player.state.error;
                    // Only error code 1003 switches the retry state off; any other error, or none,
                    // leaves it as it was.
                    if (error != null && error.errorCode == 1003) {
                        engine.retryState.active = false;
                    }
                    return UnitValue.INSTANCE;
                }
            case 3:
                {
                    PlayerController controller = (PlayerController) this.target;
                    ResumePoint point = (ResumePoint) this.argument;
                    EpochTracker epochs = controller.epochs;
                    epochs.getClass();
                    // A fresh pending result is installed before any state is applied, and that
                    // same object is returned at the end for the caller to await.
                    epochs.pending = new Deferred();
                    PlayerEngine engine = controller.engine();
                    Checks.checkParameter("point", point);
                    boolean liveMode = engine.liveMode;
                    // In live mode the saved position is ignored and playback resumes at the live
                    // edge instead; for example a point at 42000 ms stores 0 and sets
                    // resumeAtEdge.
                    engine.resumePositionMs = !liveMode ? point.positionMs : 0L;
                    engine.resumeAtEdge = liveMode || point.atLiveEdge;
                    float speed = engine.speed = (float) point.speed;
                    PlayerBase base = engine.exoPlayer;
                    if (base == null) {
                        Checks.failUninitialized("exoPlayer");
                        throw null;
                    }
                    base.setSpeed(speed);
                    double volume = point.volume;
                    PlayerImpl player = engine.exoPlayer;
                    if (player == null) {
                        Checks.failUninitialized("exoPlayer");
                        throw null;
                    }
                    player.setVolume((float) volume);
                    String trackId = point.trackId;
                    TrackPreference preference;
                    // A null track id clears any earlier track preference rather than keeping it.
                    if (trackId != null) {
                        preference = new TrackPreference(trackId, engine.trackContext);
                    } else {
                        preference = null;
                    }
                    engine.trackPreference = preference;
                    engine.tracks.applyPreference(preference);
                    engine.textOptions = point.textOptions;
                    TokenHolder holder = engine.tokenHolder;
                    if (holder != null) {
                        String token = point.token;
                        // A resume token that differs from a token already held is rejected; a
                        // null token on either side is never a conflict.
                        if ((String) holder.token != null && token != null && !Checks.isEqual((String) holder.token, token)) {
                            TokenHolder.mismatch();
                            throw null;
                        }
                        if (token != null) {
                            holder.token = token;
                        }
                    }
                    engine.applyDisplaySettings(new DisplaySettings(point.displayMode, point.mirrored, point.rotation));
                    // The saved playing flag becomes a user play or pause intent, which
                    // syncPlayState then carries over to the player.
                    engine.audioFocus.setIntent(point.playing ? PlayIntent.USER_PLAY : PlayIntent.USER_PAUSE);
                    engine.syncPlayState();
                    engine.publishState();
                    return controller.epochs.pending;
                }
            case 4:
                {
                    PlayerController controller = (PlayerController) this.target;
                    OpenRequest request = (OpenRequest) this.argument;
                    // The surface provider and monitor are built before the engine because the
                    // engine constructor takes both; the monitor exists only when a session handle
                    // is set.
                    SurfaceProvider renderer = controller.renderer = new SurfaceProvider(controller.context, controller.sessionHandle != null);
                    MonitorConfig sessionHandle = controller.sessionHandle;
                    controller.monitor = sessionHandle != null ? new SessionMonitor((MetricsCollector) sessionHandle.collector, sessionHandle.label, sessionHandle.sessionId, (MetricsListener) sessionHandle.listener) : null;
                    SourceSpec source;
                    EngineConfig config;
                    controller.output = new PlayerEngine(controller.context, controller.playerId, source = controller.source, config = controller.config, Defaults.resolve(source, config, controller.extras), request.options, new SurfaceBinding(renderer),
                            new EventRef(1, controller, PlayerController.class, "receive",
                            "receive(Ldev/beltezo/yl_player_android/YlEngineEvent;)V", 0, 0, 11), controller.scope,
                            new NoArgRef(0, controller.epochs, EpochTracker.class, "resetForEpoch", "resetForEpoch()V", 0, 0, 3), controller.monitor, controller.metrics);
                    PlayerEngine engine = controller.engine();
                    RequestFactory requestFactory = engine.requestFactory;
                    TrackManager tracks = engine.tracks;
                    Context context = engine.context;
                    DrmSettings drmSettings = engine.drmSettings;
                    // DRM content is accepted only on a secure surface and only for DASH; any
                    // other combination fails before a player is built.
                    if (drmSettings != null && (!engine.surfaces.support.secure || engine.media.format != ContainerFormat.DASH)) {
                        throw new EngineException(ErrorCode.DRM_UNSUPPORTED, null);
                    }
                    TokenHolder holder = engine.tokenHolder;
                    TokenHolder previousHolder = tracks.tokenHolder;
                    // Detach the listener from the previous token holder so it no longer forwards
                    // updates to these tracks.
                    if (previousHolder != null) {
                        previousHolder.listener = null;
                    }
                    tracks.tokenHolder = holder;
                    if (holder != null) {
                        holder.listener = new Relay(2, tracks);
                    }
                    requestFactory.tokenHolder = holder;
                    RendererSetup rendererSetup = new EngineRendererSetup(context, requestFactory);
                    // Renderers are limited to clear content only when no DRM settings are given.
                    rendererSetup.clearContentOnly = drmSettings == null;
                    Object codecSelector = engine.codecSelector;
                    // An explicitly set codec selector takes precedence over the default chooser.
                    rendererSetup.codecSelector = codecSelector == null ? new CodecChooser(engine.decoderOptions, engine.decoderPolicy) : codecSelector;
                    PlayerBuilder builder = new PlayerBuilder(context, rendererSetup);
                    Looper looper = engine.handler.getLooper();
                    // Each builder setter is guarded by the built flag; once built is set to true,
                    // further configuration fails.
                    Utils.checkState(!builder.built);
                    looper.getClass();
                    builder.looper = looper;
                    Utils.checkState(!builder.built);
                    builder.trackSelectorSupplier = new SupplierRef(2, tracks);
                    AdaptiveLoadControl loadControl = engine.loadControl;
                    Utils.checkState(!builder.built);
                    loadControl.getClass();
                    builder.loadControlSupplier = new SupplierRef(0, loadControl);
                    Utils.checkState(!builder.built);
                    builder.built = true;
                    (engine.exoPlayer = new PlayerImpl(builder)).listeners.add(engine);
                    PlayerImpl player = engine.exoPlayer;
                    if (player == null) {
                        Checks.failUninitialized("exoPlayer");
                        throw null;
                    }
                    EventCollector collector = player.analytics;
                    collector.getClass();
                    collector.listeners.add(engine);
                    player = engine.exoPlayer;
                    if (player == null) {
                        Checks.failUninitialized("exoPlayer");
                        throw null;
                    }
                    player.setHandleNoisy(true);
                    player = engine.exoPlayer;
                    if (player == null) {
                        Checks.failUninitialized("exoPlayer");
                        throw null;
                    }
                    // Route audio through the player with these attributes and let it handle the
                    // becoming-noisy case, which pauses on headphone unplug.
                    player.setAudioSettings(new AudioSettings(3, 0, 1));
                    player = engine.exoPlayer;
                    if (player == null) {
                        Checks.failUninitialized("exoPlayer");
                        throw null;
                    }
                    player.checkThread();
                    // Audio focus is reset only while the player has not been released.
                    if (!player.released) {
                        player.focus.reset();
                    }
                    player = engine.exoPlayer;
                    if (player == null) {
                        Checks.failUninitialized("exoPlayer");
                        throw null;
                    }
                    LockManager wifiLock = player.wifiLock;
                    LockManager wakeLock = player.wakeLock;
                    player.checkThread();
                    // Wake and wifi locks are turned on once each; later calls do nothing when
                    // already enabled.
                    if (!wakeLock.enabled) {
                        wakeLock.enabled = true;
                        wakeLock.applyWake(true, wakeLock.stayAwake);
                    }
                    if (!wifiLock.enabled) {
                        wifiLock.enabled = true;
                        wifiLock.applyWifi(true, wifiLock.stayAwake);
                    }
                    engine.resetOutput();
                    SurfaceBinding surfaces = engine.surfaces;
                    long epoch = engine.epoch;
                    if (epoch == epoch) {
                        SurfaceProvider provider = surfaces.provider;
                        Surface surface;
                        // A placeholder surface from the provider is preferred over the bound
                        // surface; when there is neither, nothing is attached.
                        if (provider == null || (surface = (DummySurface) provider.placeholder) == null) {
                            surface = surfaces.surface;
                        }
                        if (surface != null) {
                            PlayerEngine.attachSurface(engine, surface);
                            surfaces.attached = surface;
                        }
                    }
                    PlayerEngine opened = controller.engine();
                    String url = opened.media.url;
                    // The new epoch is computed here but stored only after the old playback has
                    // stopped, so callbacks tagged with the old epoch can be told apart.
                    long nextEpoch = opened.epoch + 1L;
                    opened.openId = opened.counters.openCount += 1L;
                    ClipBuilder clipBuilder = new ClipBuilder(1);
                    FrozenIterator emptyIterator = FrozenList.EMPTY_ITERATOR;
                    ArrayFrozenList emptyList = ArrayFrozenList.EMPTY;
                    List streamKeys = Collections.EMPTY_LIST;
                    ArrayFrozenList subtitles = ArrayFrozenList.EMPTY;
                    RequestInfo requestInfo = RequestInfo.EMPTY;
                    String mediaId = opened.request.mediaId;
                    mediaId.getClass();
                    // Live sources are tagged with the open id so that items from different opens
                    // can be distinguished; on-demand sources have no tag.
                    Long tag = opened.liveMode ? Long.valueOf(opened.openId) : null;
                    Uri uri = Uri.parse(url);
                    String mimeType;
                    // Each container format maps to its MIME type; any other ordinal gives null
                    // and leaves the format to be detected from the content.
                    switch (opened.media.format.ordinal()) {
                        case 1:
                            mimeType = "application/x-mpegURL";
                            break;
                        case 2:
                            mimeType = "video/mp4";
                            break;
                        case 3:
                            mimeType = "video/quicktime";
                            break;
                        case 4:
                            mimeType = "video/x-matroska";
                            break;
                        case 5:
                            mimeType = "video/webm";
                            break;
                        case 6:
                            mimeType = "video/mp2t";
                            break;
                        case 7:
                            mimeType = "video/mp2p";
                            break;
                        case 8:
                            mimeType = "video/x-flv";
                            break;
                        case 9:
                            mimeType = "video/x-msvideo";
                            break;
                        case 10:
                            mimeType = "application/dash+xml";
                            break;
                        default:
                            mimeType = null;
                            break;
                    }
                    LiveBuilder liveBuilder = new LiveBuilder();
                    // Pinning both live speed bounds at 1.0 turns off speed adjustment for live
                    // catch-up.
                    liveBuilder.minSpeed = 1.0f;
                    liveBuilder.maxSpeed = 1.0f;
                    LiveBuilder liveDefaults = new LiveSettings(liveBuilder).buildUpon();
                    LocalSource localSource;
                    if (uri != null) {
                        // The large negative value is Long.MIN_VALUE + 1, the media library's
                        // unset-time marker, so no explicit clip end or live offset applies.
                        localSource = new LocalSource(uri, mimeType, null, streamKeys, subtitles, tag, -9223372036854775807L);
                    } else {
                        localSource = null;
                    }
                    MediaEntry mediaEntry = new MediaEntry(mediaId, new ClipProperties(clipBuilder), localSource, new LiveSettings(liveDefaults), Metadata.EMPTY, requestInfo);
                    SourceHandle sourceHandle = opened.sourceFactory.create(opened.context, mediaEntry);
                    opened.stopPlayback();
                    opened.stallTimer.reset();
                    opened.prepared = false;
                    opened.epoch = nextEpoch;
                    SurfaceBinding binding = opened.surfaces;
                    if (nextEpoch == nextEpoch) {
                        SurfaceProvider provider = binding.provider;
                        Surface surface;
                        if (provider == null || (surface = (DummySurface) provider.placeholder) == null) {
                            surface = binding.surface;
                        }
                        if (surface != null) {
                            PlayerEngine.attachSurface(opened, surface);
                            binding.attached = surface;
                        }
                    }
                    opened.handler.removeCallbacks(opened.progressTask);
                    opened.handler.post(opened.progressTask);
                    opened.ended = false;
                    opened.live = opened.liveMode || opened.media.streamType == StreamType.LIVE;
                    String schemeName = opened.media.scheme.name();
                    Locale locale = Locale.ROOT;
                    String scheme = schemeName.toLowerCase(locale);
                    Checks.checkExpression("toLowerCase(...)", scheme);
                    boolean live = opened.live;
                    ContainerFormat format = opened.media.format;
                    int ordinal = format.ordinal();
                    String formatName;
                    // Transport and program streams get fixed camel-case names; every other format
                    // uses its lower-case enum name.
                    if (ordinal != 6) {
                        if (ordinal != 7) {
                            formatName = format.name().toLowerCase(locale);
                            Checks.checkExpression("toLowerCase(...)", formatName);
                        } else {
                            formatName = "mpegPs";
                        }
                    } else {
                        formatName = "mpegTs";
                    }
                    Object fallbackPath = "";
                    SourceKind sourceKind;
                    detect: {
                        // file and content URIs are always local, whatever their format.
                        if (!scheme.equals("file") && !scheme.equals("content")) {
                            // The switch on hash codes is only a fast pre-check; equals() confirms
                            // each name before a kind is picked.
                            int hashCode = formatName.hashCode();
                            if (hashCode != 101488) {
                                if (hashCode != 103407) {
                                    if (hashCode == 1242619592 && formatName.equals("httpFlv")) {
                                        sourceKind = SourceKind.HTTP_FLV_LIVE;
                                        break detect;
                                    }
                                } else if (formatName.equals("hls")) {
                                    sourceKind = SourceKind.HLS_LIVE;
                                    break detect;
                                }
                            } else if (formatName.equals("flv")) {
                                sourceKind = SourceKind.HTTP_FLV_LIVE;
                                break detect;
                            }
                            Object pathSeg;
                            // A URL that cannot be parsed falls back to an empty path, so the
                            // checks below just see no known extension.
                            try {
                                String path = new URI(url).getPath();
                                pathSeg = (path == null ? "" : path).toLowerCase(locale);
                                Checks.checkExpression("toLowerCase(...)", pathSeg);
                            } catch (Throwable th) {
                                pathSeg = Results.failure(th);
                            }
                            String lowerPath = (String) (!(pathSeg instanceof FailedResult) ? pathSeg : fallbackPath);
                            // Without a known format, a .m3u8 path means HLS; a .flv path means
                            // FLV only when live; other live URLs default to HLS and the rest to
                            // on-demand.
                            sourceKind = StringChecks.endsWith(lowerPath, ".m3u8", false) ? SourceKind.HLS_LIVE
                                    : live && StringChecks.endsWith(lowerPath, ".flv", false) ? SourceKind.HTTP_FLV_LIVE
                                    : live ? SourceKind.HLS_LIVE : SourceKind.NETWORK_VOD;
                        } else {
                            sourceKind = SourceKind.LOCAL;
                        }
                    }
                    opened.sourceKind = sourceKind;
                    opened.opening = true;
                    opened.resumePositionMs = 0L;
                    opened.resumeAtEdge = false;
                    StartupStats startupStats = opened.startupStats;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    boolean trackStartup = opened.trackStartup;
                    startupStats.getClass();
                    // Startup timing restarts at this open; the zero counter is set only when
                    // startup tracking is on.
                    startupStats.snapshot = new StartupSnapshot(null, null, trackStartup ? Long.valueOf(0L) : null, null, 7167);
                    startupStats.startedAt = elapsedRealtime;
                    startupStats.firstFrameAt = null;
                    opened.stalled = false;
                    opened.stallCount = 0;
                    opened.stallTimeMs = 0L;
                    opened.stallStart = null;
                    opened.retryCount = 0;
                    opened.switchCount = 0;
                    opened.lastError = null;
                    opened.bitrate = 0;
                    opened.videoFormat = null;
                    opened.audioFormat = null;
                    Size zero = Size.ZERO;
                    opened.videoSize = zero;
                    // Until the real stream format is reported, a frame rate of 30 is assumed.
                    opened.frameRate = 30.0f;
                    FrameStats frameStats = opened.frameStats;
                    frameStats.count = 0;
                    frameStats.first = null;
                    frameStats.last = null;
                    opened.lastFrame = null;
                    opened.bytesLoaded = 0L;
                    opened.trackPreference = null;
                    opened.tracks.applyPreference(null);
                    opened.displaySize = zero;
                    opened.lastMetadata = null;
                    opened.surfaceSize = zero;
                    opened.textOptions = new TextOptions(null, 7);
                    opened.tracks.pendingSelection = null;
                    opened.tracksInfo = null;
                    opened.subtitle = null;
                    opened.chapter = null;
                    ((AtomicLong) opened.requestFactory.generation).incrementAndGet();
                    opened.pendingEvents.clear();
                    Long minMs;
                    Long maxMs;
                    Long playbackMs;
                    // Buffer limits in milliseconds are narrowed to int and passed on only when
                    // set; a missing limit stays null.
                    opened.bufferConfig = new BufferConfig((minMs = opened.openOptions.buffer.minMs) != null ? Integer.valueOf((int) minMs.longValue()) : null,
                            (maxMs = opened.openOptions.buffer.maxMs) != null ? Integer.valueOf((int) maxMs.longValue()) : null,
                            (playbackMs = opened.openOptions.buffer.playbackMs) != null ? Integer.valueOf((int) playbackMs.longValue()) : null);
                    opened.resetOutput();
                    opened.status = "opening";
                    player = opened.exoPlayer;
                    if (player == null) {
                        Checks.failUninitialized("exoPlayer");
                        throw null;
                    }
                    player.stop();
                    player = opened.exoPlayer;
                    if (player == null) {
                        Checks.failUninitialized("exoPlayer");
                        throw null;
                    }
                    // Stop, then remove every queued item, so the new source below is the only
                    // one.
                    player.removeItems(0, Integer.MAX_VALUE);
                    Long startPosition = opened.openOptions.startPositionMs;
                    long startPositionMs = startPosition != null ? startPosition.longValue() : 0L;
                    AdaptiveLoadControl control = opened.loadControl;
                    AbrProfile profile = opened.abr.profile;
                    SourceKind openedKind = opened.sourceKind;
                    TierConfig tierConfig = opened.tierConfig;
                    TierPlan plan = Utils.planTier(profile, openedKind, new TierRequest(tierConfig.defaultTier, null, null, null));
                    // The plan is written under the control's lock so a reader never sees current
                    // and initial from different plans; setting overridden to false discards any
                    // earlier manual choice.
                    synchronized (control) {
                        control.current = plan;
                        control.overridden = false;
                        control.initial = plan;
                        control.target.apply(plan.bitrate);
                    }
                    player = opened.exoPlayer;
                    if (player == null) {
                        Checks.failUninitialized("exoPlayer");
                        throw null;
                    }
                    player.checkThread();
                    List singletonList = Collections.singletonList(sourceHandle);
                    player.checkThread();
                    // The single new source replaces the queue and starts at the requested
                    // position, or 0 when none is given.
                    player.setSources(singletonList, 0, startPositionMs, false);
                    opened.audioFocus.setIntent(PlayIntent.USER_PAUSE);
                    opened.syncPlayState();
                    player = opened.exoPlayer;
                    if (player == null) {
                        Checks.failUninitialized("exoPlayer");
                        throw null;
                    }
                    // A newly opened source is prepared paused; playback starts only on a later
                    // play request.
                    player.setPlayWhenReady(false);
                    opened.scheduleProgress();
                    return UnitValue.INSTANCE;
                }
            case 5:
                {
                    PlayerController controller = (PlayerController) this.target;
                    DisplaySettings settings = (DisplaySettings) this.argument;
                    controller.engine().applyDisplaySettings(settings);
                    return UnitValue.INSTANCE;
                }
            case 6:
                {
                    PlayerController controller = (PlayerController) this.target;
                    EngineEvent event = (EngineEvent) this.argument;
                    // Events arriving after release are dropped, and also dropped while no
                    // listener is set.
                    if (!controller.released) {
                        BiCallback listener = controller.listener;
                        if (listener != null) {
                            listener.invoke(controller.playerId, event);
                        }
                    }
                    return UnitValue.INSTANCE;
                }
            case 7:
                ((EventLog) this.target).record((String) this.argument, true);
                return UnitValue.INSTANCE;
            case 8:
                {
                    OptionalTrackCommand command = (OptionalTrackCommand) this.target;
                    EngineState state = (EngineState) this.argument;
                    String trackId = command.trackId;
                    found: {
                        // A null track id is allowed and skips the lookup; an empty id is rejected
                        // first.
                        if (trackId != null) {
                            if (trackId.length() <= 0) {
                                throw new EngineException(ErrorCode.EMPTY_ID, null);
                            }
                            List secondaryTracks = state.snapshot.tracks.secondaryTracks;
                            Iterator iterator = secondaryTracks.iterator();
                            while (iterator.hasNext()) {
                                if (Checks.isEqual(((TrackInfo) iterator.next()).id, trackId)) {
                                    break found;
                                }
                            }
                            // A non-null id that matches no secondary track fails.
                            throw new EngineException(ErrorCode.SOURCE_MISSING, null);
                        }
                    }
                    PlayerEntry currentEntry = state.currentEntry;
                    // Even a valid track is refused until the current entry's session is prepared.
                    if (currentEntry == null || !currentEntry.session.isPrepared()) {
                        throw new EngineException(ErrorCode.NOT_PREPARED, null);
                    }
                    return UnitValue.INSTANCE;
                }
            default:
                {
                    TrackCommand command = (TrackCommand) this.target;
                    EngineState state = (EngineState) this.argument;
                    String trackId = command.trackId;
                    // Primary track ids are required; empty ones fail before the list is searched.
                    if (trackId.length() <= 0) {
                        throw new EngineException(ErrorCode.EMPTY_ID, null);
                    }
                    List primaryTracks = state.snapshot.tracks.primaryTracks;
                    Iterator iterator = primaryTracks.iterator();
                    while (iterator.hasNext()) {
                        if (Checks.isEqual(((TrackInfo) iterator.next()).id, trackId)) {
                            return UnitValue.INSTANCE;
                        }
                    }
                    // Reached only when no primary track has the given id.
                    throw new EngineException(ErrorCode.UNKNOWN_TRACK, null);
                }
        }
    }
}
