package app.playback;

import app.android.protocol.AndroidDecoderPolicy;
import app.android.protocol.AndroidPlayerOptionsMessage;
import app.android.protocol.AndroidSourceKind;
import app.android.protocol.AndroidSourceMessage;
import app.android.protocol.LoadOptionsMessage;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * A three-argument function whose kind picks the body. Kind 10 is PlayerManager's engine
 * factory for a PlayerController: each load gets a Media3 engine (Media3Engine) wrapped in a
 * RetryingPlaybackSession that may fall back once to the FFmpeg engine (FfmpegPlayerFactory).
 */
public final class FallbackEngineFactory implements Function3 {
    public final Object owner;
    public final int kind;
    public final Object options;

    public FallbackEngineFactory(Object owner, int kind, Object options) {
        this.owner = owner;
        this.kind = kind;
        this.options = options;
    }

    /**
     * The output a load reports when its engine exposes none. The engines made here keep their
     * outputs to themselves (Media3Engine.getAudioSink), so the factory has none of its own.
     */
    public final OutputToken defaultAudioSink() {
        return null;
    }

    /** The plugin's ContextHolder, whose context and dispatcher the engines made here run on. */
    public final ContextHolder getEnvironment() {
        return (ContextHolder) this.owner;
    }

    /** Called at a session's teardown: the factory keeps nothing for a session, so nothing is reset. */
    public final void reset() {
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        // This class implements only kind 10; any other kind throws at the first call instead of
        // returning a wrong engine.
        if (this.kind != 10) {
            throw new IllegalStateException("kind " + this.kind);
        }
        ContextHolder holder = (ContextHolder) this.owner;
        AndroidPlayerOptionsMessage playerOptions = (AndroidPlayerOptionsMessage) this.options;
        SessionIdentity identity = (SessionIdentity) first;
        AndroidSourceMessage source = (AndroidSourceMessage) second;
        LoadOptionsMessage loadOptions = (LoadOptionsMessage) third;
        CoroutineDispatcher dispatcher = (CoroutineDispatcher) holder.dispatcher;
        // Network sources count their received bytes; other sources have no counter.
        ByteCounter bytes = source.kind == AndroidSourceKind.NETWORK ? new ByteCounter() : null;
        // A protected source gets its session handle: the protected surface of this load (the
        // session key is "a<player id>-s<load number>", PlayerController.prepare), the registry of
        // protected outputs, the source's DRM config, and the license transport through the
        // player's DRM session (registered in the registry under the player id).
        ResourceRegistry handle = null;
        if (source.drm != null) {
            String key = identity.sessionId;
            // The key splits at "-s". For example "a7-s3" gives player id 7 and load 3. A key
            // without "-s" throws StringIndexOutOfBoundsException here.
            long playerId = Long.parseLong(key.substring(1, key.indexOf("-s")));
            long load = Long.parseLong(key.substring(key.indexOf("-s") + 2));
            // A callback must be registered under the player id. Without one, reading target
            // throws NullPointerException.
            PlayerDrmHostApi drm = (PlayerDrmHostApi) ((CallbackAdapter) holder.store.sessionCallbacks.get(playerId)).target;
            handle = new ResourceRegistry(new SessionInfo(playerId, load, load, key), holder.store, source.drm.cbcs, source.drm.timeoutMs, new PlayerLicenseTransport(drm, identity));
        }
        PlayerEngine media3 = new Media3Engine(holder.context, identity, source, loadOptions, playerOptions, dispatcher, handle, bytes);
        FfmpegPlayerFactory fallback = new FfmpegPlayerFactory(holder, identity, source, loadOptions, playerOptions, bytes);
        // Software decoding is a fallback only where hardware decoding is not required and the
        // source is not protected.
        AndroidDecoderPolicy policy = loadOptions.decoderPolicyOverride != null ? loadOptions.decoderPolicyOverride : playerOptions.decoderPolicy;
        boolean allowFallback = policy != AndroidDecoderPolicy.HARDWARE_REQUIRED && source.drm == null;
        // Both engines get the same byte counter, so bytes received by Media3 and by a fallback
        // FFmpeg player add up in one counter.
        return new RetryingPlaybackSession(identity, media3, fallback, dispatcher, allowFallback);
    }
}
