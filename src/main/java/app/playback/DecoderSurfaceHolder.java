package app.playback;

import android.content.Context;

import androidx.media3.exoplayer.video.PlaceholderSurface;

/**
 * A placeholder surface the decoder renders into while no real output is attached, with the output
 * token of the frames rendered there.
 */
public final class DecoderSurfaceHolder {
    public final Object surface;
    public final boolean secure;
    /**
     * target and attached start null and false.
     */
    public Object target;
    public boolean attached;

    public DecoderSurfaceHolder(Context context, boolean secure) {
        PlaceholderSurface placeholder = PlaceholderSurface.newInstance(context, secure);
        this.surface = placeholder;
        // Taken from the surface that was made rather than the argument.
        this.secure = placeholder.secure;
    }

    public final void release() {
        ((PlaceholderSurface) this.surface).release();
    }
}
