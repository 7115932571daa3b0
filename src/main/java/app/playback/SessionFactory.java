package app.playback;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineDispatcher;
import android.content.Context;
import app.android.protocol.AndroidPlayerOptionsMessage;
import app.android.protocol.AndroidSourceMessage;
import app.android.protocol.LoadOptionsMessage;
import app.playback.ByteCounter;

/**
 * Builds a new FfmpegPlayer from the injected dependencies each time a() is called.
 */
public final class SessionFactory implements Function0 {
    public final SessionIdentity scope;
    public final ContextHolder dependencies;
    public final AndroidSourceMessage stateHolder;
    public final LoadOptionsMessage sink;
    public final AndroidPlayerOptionsMessage sessionSpec;
    public final ByteCounter metricsSink;
    public SessionFactory(ContextHolder playerDependencies, SessionIdentity scope, AndroidSourceMessage stateHolder, LoadOptionsMessage sink, AndroidPlayerOptionsMessage sessionSpec, ByteCounter playbackStats) {
        this.dependencies = playerDependencies;
        this.scope = scope;
        this.stateHolder = stateHolder;
        this.sink = sink;
        this.sessionSpec = sessionSpec;
        this.metricsSink = playbackStats;
    }
    @Override
    public final Object invoke() {
        // Throws NullPointerException early if dependencies is null, before any player is built.
        this.dependencies.getClass();
        // Reading the static field makes sure the player class is initialized.
        Object obj = FfmpegPlayer.supportedCodecs;
        // The dependencies hold a raw Context and host object that are cast here, so a wrong type
        // fails with ClassCastException.
        return new FfmpegPlayer((Context) this.dependencies.context, this.scope, this.stateHolder, this.sink, this.sessionSpec, (CoroutineDispatcher) this.dependencies.dispatcher, this.metricsSink);
    }
}
