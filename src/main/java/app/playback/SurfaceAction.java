package app.playback;

import android.view.Surface;
import M.H_2;
import N2.j_2;
import core.UnitValue;
import functions.RtmpAction;

/** Sets the session's player surface (mode 0) or clears it if it is still this surface (other modes). */
public final class SurfaceAction implements RtmpAction {
    public final int mode;
    public final PlaybackSession owner;
    public final Surface surface;

    public SurfaceAction(PlaybackSession session, Surface surface, int i) {
        this.mode = i;
        this.owner = session;
        this.surface = surface;
    }

    @Override
    public final Object run() {
        switch (this.mode) {
            case 0:
                // Mode 0 attaches this surface; a null surface detaches and reports a zero size, a
                // real one reports -1 by -1 until the player learns the size.
                H_2 exoPlayer = this.owner.exoPlayer;
                if (exoPlayer == null) {
                    j_2.j("exoPlayer");
                    throw null;
                }
                exoPlayer.X();
                Surface surface = this.surface;
                exoPlayer.P(surface);
                int size;
                if (surface == null) {
                    size = 0;
                } else {
                    size = -1;
                }
                exoPlayer.E(size, size);
                return UnitValue.INSTANCE;
            default:
                // Other modes clear the player's surface only while it still holds this one, so a
                // stale clear cannot detach a newer surface.
                H_2 exoPlayer2 = this.owner.exoPlayer;
                if (exoPlayer2 == null) {
                    j_2.j("exoPlayer");
                    throw null;
                }
                exoPlayer2.X();
                Surface surface2 = this.surface;
                // The identity check is against the player's current surface field; a null surface
                // never clears anything.
                if (surface2 != null && surface2 == exoPlayer2.Q) {
                    exoPlayer2.X();
                    exoPlayer2.P(null);
                    exoPlayer2.E(0, 0);
                }
                return UnitValue.INSTANCE;
        }
    }
}
