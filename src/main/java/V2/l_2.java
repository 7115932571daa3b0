package V2;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import androidx.media3.exoplayer.ExoPlayer;
import app.playback.AudioSession;
import app.playback.ContextHolder;
import app.playback.ParticipantGroup;
import app.playback.PlaybackSession;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * R8 merged no-argument lambdas over one captured value; the kind picks the body. Kind 4 runs on
 * a stopped PlaybackSession's player; kind 7 is PlayerManager's audio-focus factory, which builds
 * the focus coordinator for the plugin's context.
 */
public final class l_2 implements Function0 {
    public final int kind;
    public final Object target;

    public l_2(int kind, Object target) {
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
                if (exoPlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                return Unit.INSTANCE;
            }
            case 7: {
                // Focus callbacks and the noisy-audio receiver run on the main thread.
                ContextHolder holder = (ContextHolder) this.target;
                return new ParticipantGroup(new AudioSession(holder.context, new Handler(Looper.getMainLooper()), Build.VERSION.SDK_INT));
            }
            default:
                throw new IllegalStateException("kind " + this.kind);
        }
    }
}
