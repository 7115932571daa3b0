/*
 * Supplies the FFmpeg fallback engine for one load: it holds that load's identity, source, options
 * and byte counter, and each invoke builds a fresh FfmpegPlayer on the holder's context and
 * dispatcher.
 */
package app.playback;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineDispatcher;
import android.content.Context;
import app.android.protocol.AndroidPlayerOptionsMessage;
import app.android.protocol.AndroidSourceMessage;
import app.android.protocol.LoadOptionsMessage;
import app.playback.ByteCounter;

/**
 * Builds a new FfmpegPlayer from the injected dependencies each time it is invoked.
 */
public final class FfmpegPlayerFactory implements Function0 {
    public final SessionIdentity identity;
    public final ContextHolder dependencies;
    public final AndroidSourceMessage source;
    public final LoadOptionsMessage loadOptions;
    public final AndroidPlayerOptionsMessage playerOptions;
    /**
     * FallbackEngineFactory passes the same counter to the load's Media3 engine, so both count
     * into one; it is null for non-network sources.
     */
    public final ByteCounter byteCounter;
    public FfmpegPlayerFactory(ContextHolder dependencies, SessionIdentity identity, AndroidSourceMessage source, LoadOptionsMessage loadOptions, AndroidPlayerOptionsMessage playerOptions, ByteCounter byteCounter) {
        this.dependencies = dependencies;
        this.identity = identity;
        this.source = source;
        this.loadOptions = loadOptions;
        this.playerOptions = playerOptions;
        this.byteCounter = byteCounter;
    }
    @Override
    public final Object invoke() {
        // getClass on a null holder throws NullPointerException here, before any player is built.
        this.dependencies.getClass();
        // Reading the static field makes sure the player class is initialized.
        Object obj = FfmpegPlayer.supportedCodecs;
        // Each call builds a new player, so nothing carries over from an earlier invoke.
        return new FfmpegPlayer((Context) this.dependencies.context, this.identity, this.source, this.loadOptions, this.playerOptions, (CoroutineDispatcher) this.dependencies.dispatcher, this.byteCounter);
    }
}
