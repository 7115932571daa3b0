package app.playback;

import android.view.Surface;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Sets the session's player surface (mode 0) or clears it if it is still this surface (other modes). */
public final class SurfaceAction implements Function0 {
    public final int mode;
    public final PlaybackSession owner;
    public final Surface surface;

    public SurfaceAction(PlaybackSession session, Surface surface, int mode) {
        this.mode = mode;
        this.owner = session;
        this.surface = surface;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // Mode 0 attaches this surface; a null surface detaches and reports a zero size, a
                // real one reports -1 by -1 until the player learns the size.
                ExoPlayer exoPlayer = this.owner.player;
                if (exoPlayer == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                // setVideoSurface checks the application thread itself.
                Surface surface = this.surface;
                exoPlayer.setVideoSurface(surface);
                int size;
                if (surface == null) {
                    size = 0;
                } else {
                    size = -1;
                }
                // setVideoSurface then reports this size to the player's listeners.
                return Unit.INSTANCE;
            default:
                // Other modes clear the player's surface only while it still holds this one, so a
                // stale clear cannot detach a newer surface.
                ExoPlayer player = this.owner.player;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("exoPlayer");
                    throw null;
                }
                // clearVideoSurface checks the application thread itself.
                // The identity check is against the player's current surface field; a null surface
                // never clears anything.
                if (this.surface != null) {
                    // clearVideoSurface clears it only while the player still holds this surface.
                    player.clearVideoSurface(this.surface);
                    // After a clear the player reports a zero surface size.
                }
                return Unit.INSTANCE;
        }
    }
}
