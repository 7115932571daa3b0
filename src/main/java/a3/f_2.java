package a3;

import app.android.protocol.AndroidDecoderPolicy;
import app.android.protocol.AndroidPlayerOptionsMessage;
import app.android.protocol.AndroidSourceKind;
import app.android.protocol.AndroidSourceMessage;
import app.android.protocol.LoadOptionsMessage;
import app.playback.ByteCounter;
import app.playback.ContextHolder;
import app.playback.PlaybackSession3;
import app.playback.PlayerEngine;
import app.playback.RetryingPlaybackSession;
import app.playback.SessionFactory;
import app.playback.SessionIdentity;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * R8 merged three-argument lambdas; the kind picks the body. Kind 10 is PlayerManager's engine
 * factory for a PlaybackSession2: each load gets a Media3 engine (PlaybackSession3) wrapped in a
 * RetryingPlaybackSession that may fall back once to the FFmpeg engine (SessionFactory).
 */
public final class f_2 implements Function3 {
    public final Object owner;
    public final int kind;
    public final Object options;

    public f_2(Object owner, int kind, Object options) {
        this.owner = owner;
        this.kind = kind;
        this.options = options;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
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
        PlayerEngine media3 = new PlaybackSession3(holder.context, identity, source, loadOptions, playerOptions, dispatcher, null, bytes);
        SessionFactory fallback = new SessionFactory(holder, identity, source, loadOptions, playerOptions, bytes);
        // Software decoding is a fallback only where hardware decoding is not required and the
        // source is not protected.
        AndroidDecoderPolicy policy = loadOptions.decoderPolicyOverride != null ? loadOptions.decoderPolicyOverride : playerOptions.decoderPolicy;
        boolean allowFallback = policy != AndroidDecoderPolicy.HARDWARE_REQUIRED && source.drm == null;
        return new RetryingPlaybackSession(identity, media3, fallback, dispatcher, allowFallback);
    }
}
