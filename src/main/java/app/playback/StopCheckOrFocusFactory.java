package app.playback;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * A no-argument function over one captured value; the kind picks the body. Kind 4 runs on
 * a stopped PlaybackSession's player; kind 7 is PlayerManager's audio-focus factory, which builds
 * the focus coordinator for the plugin's context.
 */
public final class StopCheckOrFocusFactory implements Function0 {
    /**
     * Only kinds 4 and 7 have a body; any other kind throws IllegalStateException when invoked.
     */
    public final int kind;
    public final Object target;

    public StopCheckOrFocusFactory(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 4: {
                // Run on the player thread after stop(): the media items stay, so the next play
                // prepares them again and resumes at the saved position.
                ExoPlayer exoPlayer = ((PlaybackSession) this.target).player;
                // A player never assigned fails here naming exoPlayer; otherwise the body returns
                // Unit without further calls.
                if (exoPlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                return Unit.INSTANCE;
            }
            case 7: {
                // One group for all the plugin's players, made on first use; focus callbacks and
                // the noisy-audio receiver run on the main thread.
                ContextHolder holder = (ContextHolder) this.target;
                if (holder.audioFocus == null) {
                    // Later calls return this stored group, so the context and main-looper handler
                    // are fixed at first use.
                    holder.audioFocus = new ParticipantGroup(new AudioSession(holder.context, new Handler(Looper.getMainLooper()), Build.VERSION.SDK_INT));
                }
                return holder.audioFocus;
            }
            default:
                throw new IllegalStateException("kind " + this.kind);
        }
    }
}
