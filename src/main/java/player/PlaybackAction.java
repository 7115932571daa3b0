/*
 * Bundles nine small player tasks into one no-argument callable. The kind field picks the task,
 * and the target and argument fields carry its two inputs, which invoke casts per case. Kind 0
 * finds the first regex match, 1 cancels a future together with its job, and 2 runs a callback and
 * then clears a health flag on error code 1003. Kind 3 restores a saved playback state, 4 builds
 * the player and opens the source, 5 applies video constraints, 6 forwards a marker and 7 records
 * a log entry. Kind 8 validates a video track id, and any other value validates an audio track id.
 * Callers must pair each kind with the target and argument types its case casts to, or invoke
 * fails with a ClassCastException.
 */
package player;

import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import app.playback.HealthCheckState;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import app.playback.SessionStatsOrDecoderList;
import android.view.Surface;

import app.format.FormatFilter;

import util.SharedHelpers;

import app.util.BoundFunctionReference;

import androidx.media3.common.MediaItem;

import codec.CodecChooser;

import com.google.common.collect.ImmutableList;

import kotlin.Result;
import kotlin.Unit;

import androidx.media3.exoplayer.drm.DrmSessionManager;

import java.util.concurrent.CancellationException;
import app.playback.DeviceTier;
import app.playback.BufferProfileLoadControl;
import kotlin.Triple;
import app.playback.Marker;
import app.playback.PlayerException;
import app.playback.DolbyVisionRendererFactory;
import app.playback.PlayerController;
import engine.EpochTracker;
import engine.EventLog;
import app.playback.ErrorKind;
import app.playback.SessionInfo;
import app.playback.LicenseTransport;
import app.playback.ResourceRegistry;
import app.playback.PlaybackThread;
import app.playback.LifecycleEvent;
import app.playback.Media3Engine;
import app.playback.PlaybackSession;
import app.playback.PreparedSession;
import app.playback.RestorePoint;
import app.playback.DrmSessionManagerImpl;
import app.playback.SourceType;
import app.playback.SurfaceSwitcher;
import app.playback.DecoderSurfaceHolder;
import app.playback.FixedVideoState;
import app.playback.PlayerConfiguration;
import app.playback.BufferProfile;
import app.playback.BufferRequest;
import app.playback.ParametersTrackSelector;
import app.playback.YlAudioIntent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import androidx.media3.common.util.Size;

import hooks.Relay;

import kotlinx.coroutines.Job;

import androidx.media3.common.C;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

import app.android.protocol.ContainerFormat;
import app.android.protocol.VideoConstraintsMessage;
import app.android.protocol.LoadOptionsMessage;
import app.android.protocol.VideoTrackCommand;
import app.android.protocol.AndroidSourceMessage;
import app.android.protocol.Metrics;
import app.android.protocol.PlaybackMode;
import app.android.protocol.TrackCommand;
import app.android.protocol.TrackMessage;

import observers.PlaybackObserver;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import app.playback.EngineFactory;

import androidx.media3.exoplayer.source.MediaSource;

import kotlinx.coroutines.CompletableDeferredKt;
import app.playback.SessionIdentity;

import androidx.media3.exoplayer.video.PlaceholderSurface;

import java.net.URI;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;

/**
 * Instances hold only final fields, so one object always runs the same task on the same two inputs
 * each time invoke is called.
 */
public final class PlaybackAction implements Function0 {

    // selects which of the bundled actions invoke() runs
    public final int kind;
    /**
     * The first input. Its runtime type depends on kind, for example a Regex for kind 0, a
     * Media3Engine for kinds 3 to 6, or a track command for kind 8 and above.
     */
    public final Object target;
    /**
     * The second input, cast per case, for example the input string for kind 0 or the RestorePoint
     * for kind 3.
     */
    public final Object argument;

    /**
     * The parameter order is target, kind, argument, which differs from the order in which the
     * fields are declared.
     */
    public PlaybackAction(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        // Each case returns either Unit or a value the caller reads: kind 0 returns a match or
        // null, and kind 3 returns a pending deferred.
        switch (this.kind) {
            case 0:
                {
                    Regex regex = (Regex) this.target;
                    String input = (String) this.argument;
                    // The pattern is first tested with java.util.regex, so regex.find, which
                    // builds a Kotlin match object, runs only when a match exists; with no match
                    // the task returns null.
                    Matcher matcher = regex.toPattern().matcher(input);
                    Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                    // find(0) resets the matcher and searches from index 0, the same start index
                    // that is passed to regex.find, so the two searches agree.
                    if (matcher.find(0)) {
                        return regex.find(input, 0);
                    }
                    return null;
                }
            case 1:
                {
                    CompletableFuture completableFuture = (CompletableFuture) this.target;
                    Job cancellable = (Job) this.argument;
                    // completeExceptionally returns true only when this call moves the future out
                    // of its pending state. The job is therefore cancelled only if the future was
                    // still incomplete; a future that had already finished leaves the job running.
                    if (completableFuture.completeExceptionally(new CancellationException())) {
                        cancellable.cancel(null);
                    }
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    Function0 before = (Function0) this.target;
                    PlaybackSession engine = (PlaybackSession) this.argument;
                    // The wrapped callback runs first, and the player's current error is read only
                    // after it returns.
                    before.invoke();
                    ExoPlayer player = engine.player;
                    // The player field is initialised late; reading it before a player has been
                    // built throws an uninitialized-property error naming exoPlayer, and the same
                    // check guards every later read.
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    PlaybackException error = player.getPlayerError();
                    // Only an error whose code is exactly 1003 clears the health flag; any other
                    // error, or no error at all, leaves the flag unchanged.
                    if (error != null && error.errorCode == 1003) {
                        engine.healthFlag.element = false;
                    }
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    Media3Engine controller = (Media3Engine) this.target;
                    RestorePoint point = (RestorePoint) this.argument;
                    EpochTracker epochs = controller.epochs;
                    epochs.getClass();
                    // A new deferred is stored before any state changes and is what this case
                    // returns; nothing in this case completes it.
                    epochs.pending = CompletableDeferredKt.CompletableDeferred((Job) null);
                    PlaybackSession engine = controller.requireOutput();
                    Intrinsics.checkNotNullParameter(point, "point");
                    // In forced-live mode the saved position is ignored, so resume starts at 0 at
                    // the live edge. Otherwise a point at 42000 ms with liveEdge false resumes at
                    // 42000 ms and not at the live edge.
                    boolean liveMode = engine.forceLive;
                    engine.resumePositionMs = !liveMode ? point.positionMs : 0L;
                    engine.resumeAtLiveEdge = liveMode || point.liveEdge;
                    // The chained assignment stores the speed on the session and passes the same
                    // float on to the player.
                    float speed = engine.playbackSpeed = (float) point.speed;
                    Player base = engine.player;
                    if (base == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    base.setPlaybackSpeed(speed);
                    double volume = point.volume;
                    ExoPlayer player = engine.player;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    player.setVolume((float) volume);
                    // A saved audio track id becomes an audio intent that records whether the
                    // source is DASH. A null id clears any override in both the session and the
                    // track selector.
                    String trackId = point.selectedAudioTrack;
                    YlAudioIntent preference;
                    if (trackId != null) {
                        preference = new YlAudioIntent(trackId, engine.isDashSource);
                    } else {
                        preference = null;
                    }
                    engine.trackOverride = preference;
                    engine.trackSelector.setAudioIntent(preference);
                    engine.selectionState = point.videoSelection;
                    // The codec filter's mime type can be set only once. If a saved family differs
                    // from a type already set, mismatch is called and restoring stops there. An
                    // equal or absent token leaves the type as it is, and a token on a filter with
                    // no type is adopted.
                    FormatFilter holder = engine.codecFilter;
                    if (holder != null) {
                        String token = point.dashVideoFamily;
                        if (holder.mimeType != null && token != null && !Intrinsics.areEqual(holder.mimeType, token)) {
                            FormatFilter.mismatch();
                            throw null;
                        }
                        if (token != null) {
                            holder.mimeType = token;
                        }
                    }
                    // Constraints are rebuilt from the saved maximum width, height and bitrate and
                    // applied through the same path that kind 5 uses.
                    engine.setVideoConstraint(new VideoConstraintsMessage(point.maxWidth, point.maxHeight, point.maxBitrate));
                    // playbackIntended true sends USER_PLAY and false sends USER_PAUSE. The
                    // reconnect state and the published snapshot are refreshed afterwards, so they
                    // reflect every restored value.
                    engine.lifecycle.applyEvent(point.playbackIntended ? LifecycleEvent.USER_PLAY : LifecycleEvent.USER_PAUSE);
                    engine.updateReconnect();
                    engine.publishSnapshot();
                    // Returns the deferred read back from the tracker, which is the one created at
                    // the start of this case.
                    return controller.epochs.pending;
                }
            case 4:
                {
                    Media3Engine controller = (Media3Engine) this.target;
                    PlaybackThread request = (PlaybackThread) this.argument;
                    // The surface provider and drmSessionManager are built before the engine because the
                    // engine constructor takes both; the drmSessionManager exists only when a session handle
                    // is set.
                    DecoderSurfaceHolder renderer = controller.renderer = new DecoderSurfaceHolder(controller.context, controller.sessionHandle != null);
                    ResourceRegistry sessionHandle = controller.sessionHandle;
                    // The DRM manager is built from the handle's key, open flag, generation and
                    // transport fields; with no handle it stays null.
                    controller.drmSessionManager = sessionHandle != null ? new DrmSessionManagerImpl((SessionInfo) sessionHandle.key, sessionHandle.open, sessionHandle.generation, (LicenseTransport) sessionHandle.trackedResources) : null;
                    AndroidSourceMessage source;
                    LoadOptionsMessage config;
                    // The new session reports engine events back through controller.receive and
                    // resets the epoch tracker through resetForEpoch. Both are passed as bound
                    // function references, and the engine parts are created from the source,
                    // config and player options.
                    controller.playback = new PlaybackSession(controller.context, controller.identity, source = controller.source, config = controller.config, EngineFactory.create(source, config, controller.playerOptions), request.handler, new SurfaceSwitcher(renderer),
                            new BoundFunctionReference(1, controller, Media3Engine.class, "receive",
                            "receive(Ldev/beltezo/yl_player_android/YlEngineEvent;)V", 0, 0, 11), controller.rtmpRecovery,
                            new BoundFunctionReference(0, controller.epochs, EpochTracker.class, "resetForEpoch", "resetForEpoch()V", 0, 0, 3), controller.drmSessionManager, controller.bytesReceived);
                    // From here on the session is read back through requireOutput rather than from
                    // the local constructor call.
                    PlaybackSession engine = controller.requireOutput();
                    PlaybackObserver observer = engine.positionPoller;
                    ParametersTrackSelector tracks = engine.trackSelector;
                    Context context = engine.context;
                    DrmSessionManager drmSessionManager = engine.drmSessionManager;
                    // DRM is accepted only for a secure surface with a DASH source. A DRM manager
                    // with either condition false fails with DRM_UNSUPPORTED before any player is
                    // built.
                    if (drmSessionManager != null && (!engine.surfaceState.source.secure || engine.source.format != ContainerFormat.DASH)) {
                        throw new PlayerException(ErrorKind.DRM_UNSUPPORTED, null);
                    }
                    FormatFilter holder = engine.codecFilter;
                    // The previous format filter is detached from its listener before the new one
                    // is installed, so only the current filter reports to the track selector. The
                    // position poller gets the same filter.
                    FormatFilter previousHolder = tracks.formatListener;
                    if (previousHolder != null) {
                        previousHolder.listener = null;
                    }
                    tracks.formatListener = holder;
                    if (holder != null) {
                        holder.listener = new Relay(2, tracks);
                    }
                    observer.formatListener = holder;
                    DolbyVisionRendererFactory renderersFactory = new DolbyVisionRendererFactory(context, observer);
                    // Decoder fallback is enabled only when there is no DRM manager.
                    renderersFactory.setEnableDecoderFallback(drmSessionManager == null);
                    MediaCodecSelector codecSelector = engine.codecSelector;
                    // A codec selector set on the session takes precedence; otherwise a
                    // CodecChooser is built from the session's decoder registry and policy.
                    renderersFactory.setMediaCodecSelector(codecSelector == null ? new CodecChooser(engine.decoderRegistry, engine.decoderPolicy) : codecSelector);
                    ExoPlayer.Builder builder = new ExoPlayer.Builder(context, renderersFactory);
                    // The player uses the session's main handler looper, so its listener callbacks
                    // arrive on that thread.
                    Looper looper = engine.mainHandler.getLooper();
                    looper.getClass();
                    builder.setLooper(looper);
                    builder.setTrackSelector(tracks);
                    BufferProfileLoadControl loadControl = engine.abrController;
                    loadControl.getClass();
                    builder.setLoadControl(loadControl);
                    (engine.player = builder.build()).addListener(engine);
                    ExoPlayer player = engine.player;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    AnalyticsCollector collector = player.getAnalyticsCollector();
                    collector.getClass();
                    collector.addListener(engine);
                    player = engine.player;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    // Playback pauses on its own when the audio output becomes noisy, for example
                    // when headphones are unplugged.
                    player.setHandleAudioBecomingNoisy(true);
                    player = engine.player;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    // The content type 3 is passed as a raw value with media usage. The second
                    // argument, false, tells the player not to manage audio focus itself.
                    player.setAudioAttributes(new AudioAttributes.Builder().setContentType(3).setUsage(C.USAGE_MEDIA).build(), false);
                    player = engine.player;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    player.isReleased();
                    // The current attributes are applied again only while the player is not
                    // released, again without audio focus handling.
                    if (!player.isReleased()) {
                        player.setAudioAttributes(player.getAudioAttributes(), false);
                    }
                    player = engine.player;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    // The network wake mode keeps the CPU and Wi-Fi awake during playback.
                    player.setWakeMode(C.WAKE_MODE_NETWORK);
                    engine.releaseDecoderSurface();
                    SurfaceSwitcher surfaces = engine.surfaceState;
                    long epoch = engine.generation;
                    if (epoch == epoch) {
                        // A pending decoder holder's placeholder surface takes precedence over the
                        // switcher's plain surface. When neither exists, nothing is attached and
                        // the current surface stays as it was.
                        DecoderSurfaceHolder provider = surfaces.pendingOutput;
                        Surface surface;
                        if (provider == null || (surface = (PlaceholderSurface) provider.surface) == null) {
                            surface = surfaces.surface;
                        }
                        if (surface != null) {
                            PlaybackSession.attachSurface(engine, surface);
                            surfaces.currentSurface = surface;
                        }
                    }
                    PlaybackSession opened = controller.requireOutput();
                    String url = opened.source.locator;
                    // Opening moves the generation on by one, for example from 4 to 5. It also
                    // takes a new session id from the shared recovery counter, which is
                    // incremented before it is read, so the first open gets 1.
                    long nextEpoch = opened.generation + 1L;
                    opened.sessionId = opened.rtmpRecovery.sessionCounter += 1L;
                    MediaItem.ClippingConfiguration.Builder clipBuilder = new MediaItem.ClippingConfiguration.Builder();
                    List streamKeys = Collections.EMPTY_LIST;
                    ImmutableList subtitles = ImmutableList.of();
                    MediaItem.RequestMetadata requestInfo = MediaItem.RequestMetadata.EMPTY;
                    String mediaId = opened.identity.sessionId;
                    mediaId.getClass();
                    // Only forced-live sessions tag the media item with the session id; all other
                    // sessions get a null tag.
                    Long tag = opened.forceLive ? Long.valueOf(opened.sessionId) : null;
                    Uri uri = Uri.parse(url);
                    String mimeType;
                    // The mime type comes from the container format's ordinal, from an HLS
                    // playlist at 1 to a DASH manifest at 10. Ordinal 0, or any other value,
                    // leaves the type unset on the item.
                    switch (opened.source.format.ordinal()) {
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
                    MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
                    // Live speed is pinned to 1.0 at both ends, so live playback is never sped up
                    // or slowed down to track the live edge.
                    liveBuilder.setMinPlaybackSpeed(1.0f);
                    liveBuilder.setMaxPlaybackSpeed(1.0f);
                    MediaItem.LiveConfiguration.Builder liveDefaults = liveBuilder.build().buildUpon();
                    MediaItem.Builder itemBuilder = new MediaItem.Builder();
                    if (uri != null) {
                        // C.TIME_UNSET is the media library's
                        // unset-time marker, so no explicit clip end or live offset applies.
                        itemBuilder.setUri(uri).setMimeType(mimeType).setDrmConfiguration(null).setStreamKeys(streamKeys).setSubtitleConfigurations(subtitles).setTag(tag).setImageDurationMs(C.TIME_UNSET);
                    } else {
                        itemBuilder.setUri((Uri) null);
                    }
                    // The item gets the session identity's id as its media id, with empty
                    // clipping, metadata and request data.
                    MediaItem mediaEntry = itemBuilder.setMediaId(mediaId).setClippingConfiguration(clipBuilder.build()).setLiveConfiguration(liveDefaults.build()).setMediaMetadata(MediaMetadata.EMPTY).setRequestMetadata(requestInfo).build();
                    // The session's source builder turns the item into a MediaSource; no player
                    // state has changed yet at this point.
                    MediaSource mediaSource = opened.sourceBuilder.createMediaSource(opened.context, mediaEntry);
                    // Focus-loss and stall timers from the previous source are stopped, and
                    // readiness is cleared, before the generation moves on.
                    opened.cancelFocusLossTimeout();
                    opened.stallWatchdog.disarm();
                    opened.hasBecomeReady = false;
                    opened.generation = nextEpoch;
                    SurfaceSwitcher binding = opened.surfaceState;
                    // The surface is attached again under the new generation, using the same order
                    // of preference as above.
                    if (nextEpoch == nextEpoch) {
                        DecoderSurfaceHolder provider = binding.pendingOutput;
                        Surface surface;
                        if (provider == null || (surface = (PlaceholderSurface) provider.surface) == null) {
                            surface = binding.surface;
                        }
                        if (surface != null) {
                            PlaybackSession.attachSurface(opened, surface);
                            binding.currentSurface = surface;
                        }
                    }
                    // Removing the task before posting it keeps at most one copy of the retry task
                    // queued on the handler.
                    opened.mainHandler.removeCallbacks(opened.retryRunnableTask);
                    opened.mainHandler.post(opened.retryRunnableTask);
                    opened.ended = false;
                    // The session is live when it is forced live or when the source's intent is
                    // LIVE.
                    opened.live = opened.forceLive || opened.source.intent == PlaybackMode.LIVE;
                    String schemeName = opened.source.kind.name();
                    Locale locale = Locale.ROOT;
                    String scheme = schemeName.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(scheme, "toLowerCase(...)");
                    boolean live = opened.live;
                    ContainerFormat format = opened.source.format;
                    int ordinal = format.ordinal();
                    String formatName;
                    // Ordinals 6 and 7 get the fixed names mpegTs and mpegPs; every other format
                    // uses its lowercased enum name, so a constant named HLS becomes hls.
                    if (ordinal != 6) {
                        if (ordinal != 7) {
                            formatName = format.name().toLowerCase(locale);
                            Intrinsics.checkNotNullExpressionValue(formatName, "toLowerCase(...)");
                        } else {
                            formatName = "mpegPs";
                        }
                    } else {
                        formatName = "mpegTs";
                    }
                    Object fallbackPath = "";
                    SourceType sourceKind;
                    // File and content schemes are LOCAL. Otherwise a format named flv or httpFlv
                    // gives HTTP_FLV_LIVE and hls gives HLS_LIVE, whatever the live flag says. The
                    // hash codes only choose which string is compared.
                    detect: {
                        if (!scheme.equals("file") && !scheme.equals("content")) {
                            int hashCode = formatName.hashCode();
                            if (hashCode != 101488) {
                                if (hashCode != 103407) {
                                    if (hashCode == 1242619592 && formatName.equals("httpFlv")) {
                                        sourceKind = SourceType.HTTP_FLV_LIVE;
                                        break detect;
                                    }
                                } else if (formatName.equals("hls")) {
                                    sourceKind = SourceType.HLS_LIVE;
                                    break detect;
                                }
                            } else if (formatName.equals("flv")) {
                                sourceKind = SourceType.HTTP_FLV_LIVE;
                                break detect;
                            }
                            Object pathSeg;
                            // The URI path is lowercased. A URL that fails to parse becomes a
                            // failure value, which falls back to an empty path instead of
                            // throwing.
                            try {
                                String path = new URI(url).getPath();
                                pathSeg = (path == null ? "" : path).toLowerCase(locale);
                                Intrinsics.checkNotNullExpressionValue(pathSeg, "toLowerCase(...)");
                            } catch (Throwable error) {
                                pathSeg = ResultKt.createFailure(error);
                            }
                            String lowerPath = (String) (!(pathSeg instanceof Result.Failure) ? pathSeg : fallbackPath);
                            // Worked cases: /a/b.M3U8 gives HLS_LIVE; /x.flv gives HTTP_FLV_LIVE
                            // when live and NETWORK_VOD otherwise; any other live path gives
                            // HLS_LIVE; an empty path that is not live gives NETWORK_VOD.
                            sourceKind = StringsKt.endsWith(lowerPath, ".m3u8", false) ? SourceType.HLS_LIVE
                                    : live && StringsKt.endsWith(lowerPath, ".flv", false) ? SourceType.HTTP_FLV_LIVE
                                    : live ? SourceType.HLS_LIVE : SourceType.NETWORK_VOD;
                        } else {
                            sourceKind = SourceType.LOCAL;
                        }
                    }
                    opened.sourceType = sourceKind;
                    // The open resets every per-source field below, so that no value from the
                    // previous source survives into the new one.
                    opened.opening = true;
                    // The resume position and live-edge flag set by a restore are cleared here, so
                    // a restore has to run after the open to take effect.
                    opened.resumePositionMs = 0L;
                    opened.resumeAtLiveEdge = false;
                    SessionStatsOrDecoderList startupStats = opened.statsCollector;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    boolean trackStartup = opened.isLiveNetwork;
                    startupStats.getClass();
                    // Startup metrics restart at the open time; the third field is 0 for live
                    // network sessions and null for all others.
                    startupStats.metrics = new Metrics(null, null, trackStartup ? Long.valueOf(0L) : null, null, 7167);
                    startupStats.openedAtOrRegistry = elapsedRealtime;
                    startupStats.rebufferStartOrDecoders = null;
                    // Rebuffer, reconnect and downgrade counters, the error, the bitrate and the
                    // formats all return to their zero or empty values.
                    opened.stalled = false;
                    opened.rebufferCount = 0;
                    opened.totalRebufferMs = 0L;
                    opened.rebufferStartedAt = null;
                    opened.reconnectCount = 0;
                    opened.downgradeCount = 0;
                    opened.playbackError = null;
                    opened.bitrate = 0;
                    opened.videoFormat = null;
                    opened.audioFormat = null;
                    Size zero = Size.ZERO;
                    opened.videoSize = zero;
                    // The frame rate target returns to 30 until the new stream reports its own
                    // rate.
                    opened.frameRateTarget = 30.0f;
                    HealthCheckState frameStats = opened.abrState;
                    // Health check windows and the downgrade and live-jump times restart, so the
                    // checks start fresh for this source.
                    frameStats.unhealthyWindows = 0;
                    frameStats.lastDowngradeAt = null;
                    frameStats.lastLiveJumpAt = null;
                    opened.lastFrame = null;
                    opened.bytesLoaded = 0L;
                    // Any audio override is dropped from both the session and the selector, just
                    // as a restore with no track id does.
                    opened.trackOverride = null;
                    opened.trackSelector.setAudioIntent(null);
                    opened.displaySize = zero;
                    opened.lastMetadata = null;
                    opened.surfaceSize = zero;
                    // Video selection returns to its default state, and the selector's fixed video
                    // choice is cleared to match it.
                    opened.selectionState = new FixedVideoState(null, 7);
                    opened.trackSelector.fixedVideo = null;
                    opened.lastDashTracks = null;
                    opened.subtitle = null;
                    opened.chapter = null;
                    // The poller's video load generation is incremented, and per-period geometry
                    // from the old source is discarded.
                    opened.positionPoller.videoLoadGeneration.incrementAndGet();
                    opened.pendingPeriodGeometry.clear();
                    Long maxBytes;
                    Long maxDurationMs;
                    Long backBufferMs;
                    // Buffer limits are narrowed to int and passed on only when
                    // set; a missing limit stays null.
                    opened.bufferLimits = new Triple((maxBytes = opened.loadOptions.bufferStrategy.maxBytes) != null ? Integer.valueOf((int) maxBytes.longValue()) : null,
                            (maxDurationMs = opened.loadOptions.bufferStrategy.maxDurationMs) != null ? Integer.valueOf((int) maxDurationMs.longValue()) : null,
                            (backBufferMs = opened.loadOptions.bufferStrategy.backBufferMs) != null ? Integer.valueOf((int) backBufferMs.longValue()) : null);
                    opened.releaseDecoderSurface();
                    // The playback state string reads opening until later events change it.
                    opened.playbackState = "opening";
                    player = opened.player;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    // The player is stopped and emptied before the new source is set; the end
                    // index Integer.MAX_VALUE covers every item in the list.
                    player.stop();
                    player = opened.player;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    player.removeMediaItems(0, Integer.MAX_VALUE);
                    Long startPosition = opened.loadOptions.startPositionMs;
                    // A missing start position means playback starts at 0 ms.
                    long startPositionMs = startPosition != null ? startPosition.longValue() : 0L;
                    BufferProfileLoadControl control = opened.abrController;
                    DeviceTier profile = opened.deviceProfile.tier;
                    SourceType openedKind = opened.sourceType;
                    PlayerConfiguration tierConfig = opened.config;
                    // The buffer profile is resolved from the device tier, the detected source
                    // kind and the configured buffer mode. That is why it must come after
                    // sourceType has been set above.
                    BufferProfile plan = SharedHelpers.resolveBufferProfile(profile, openedKind, new BufferRequest(tierConfig.bufferMode, null, null, null));
                    // Under the load control's lock, the current and default profiles and the
                    // allocator target change together, and the reduced target flag is cleared.
                    synchronized (control) {
                        control.currentProfile = plan;
                        control.useReducedTarget = false;
                        control.defaultProfile = plan;
                        control.bufferAllocator.setTargetBufferSize(plan.targetBufferBytes);
                    }
                    player = opened.player;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    // The new source replaces the playlist as its only item, starting at index 0
                    // at the chosen position.
                    player.setMediaSources(Collections.singletonList(mediaSource), 0, startPositionMs);
                    // A newly opened source always starts paused: the lifecycle gets USER_PAUSE,
                    // playWhenReady is set to false, and the stall watchdog is re-evaluated last.
                    opened.lifecycle.applyEvent(LifecycleEvent.USER_PAUSE);
                    opened.updateReconnect();
                    player = opened.player;
                    if (player == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                        throw null;
                    }
                    player.setPlayWhenReady(false);
                    opened.updateStallWatchdog();
                    return Unit.INSTANCE;
                }
            case 5:
                {
                    Media3Engine controller = (Media3Engine) this.target;
                    VideoConstraintsMessage settings = (VideoConstraintsMessage) this.argument;
                    // requireOutput supplies the current session, and the constraints are applied
                    // to it directly.
                    controller.requireOutput().setVideoConstraint(settings);
                    return Unit.INSTANCE;
                }
            case 6:
                {
                    Media3Engine controller = (Media3Engine) this.target;
                    Marker event = (Marker) this.argument;
                    // Markers are dropped once the controller is released or while no listener is
                    // set; otherwise the listener gets the controller identity and the marker.
                    if (!controller.released) {
                        Function2 listener = controller.listener;
                        if (listener != null) {
                            listener.invoke(controller.identity, event);
                        }
                    }
                    return Unit.INSTANCE;
                }
            case 7:
                ((EventLog) this.target).record((String) this.argument, true);
                return Unit.INSTANCE;
            case 8:
                {
                    VideoTrackCommand command = (VideoTrackCommand) this.target;
                    PlayerController state = (PlayerController) this.argument;
                    String trackId = command.trackId;
                    found: {
                        // A null id skips the lookup. An empty id fails with EMPTY_ID, and any
                        // other id must equal the id of one of the tracker's video tracks.
                        if (trackId != null) {
                            if (trackId.length() <= 0) {
                                throw new PlayerException(ErrorKind.EMPTY_ID, null);
                            }
                            List videoTracks = state.tracker.state.videoTracks;
                            Iterator iterator = videoTracks.iterator();
                            while (iterator.hasNext()) {
                                if (Intrinsics.areEqual(((TrackMessage) iterator.next()).id, trackId)) {
                                    break found;
                                }
                            }
                            // A non-null id that matches no video track fails.
                            throw new PlayerException(ErrorKind.SOURCE_MISSING, null);
                        }
                    }
                    // Every path that reaches this point, a null id included, also needs a current
                    // entry whose engine is ready; otherwise it fails with NOT_PREPARED.
                    PreparedSession currentEntry = state.currentEntry;
                    if (currentEntry == null || !currentEntry.engine.isReady()) {
                        throw new PlayerException(ErrorKind.NOT_PREPARED, null);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    TrackCommand command = (TrackCommand) this.target;
                    PlayerController state = (PlayerController) this.argument;
                    String trackId = command.trackId;
                    // Audio track ids are required; empty ones fail before the list is searched.
                    if (trackId.length() <= 0) {
                        throw new PlayerException(ErrorKind.EMPTY_ID, null);
                    }
                    // Unlike the video case, a matching audio id returns at once, with no check
                    // that the engine is ready.
                    List audioTracks = state.tracker.state.audioTracks;
                    Iterator iterator = audioTracks.iterator();
                    while (iterator.hasNext()) {
                        if (Intrinsics.areEqual(((TrackMessage) iterator.next()).id, trackId)) {
                            return Unit.INSTANCE;
                        }
                    }
                    // Reached only when no audio track has the given id.
                    throw new PlayerException(ErrorKind.UNKNOWN_TRACK, null);
                }
        }
    }
}
