package app.playback;

import androidx.media3.exoplayer.source.MediaPeriod;

/**
 * Passes a wrapped period's preparation and load requests on to the caller's callback in the name
 * of the wrapping period, so the caller only ever sees the period it created.
 */
public final class PeriodCallbackRelay implements MediaPeriod.Callback {
    public final MediaPeriod.Callback callback;
    public final MediaPeriod outer;

    public PeriodCallbackRelay(MediaPeriod.Callback callback, MediaPeriod outer) {
        this.callback = callback;
        this.outer = outer;
    }

    @Override
    public final void onPrepared(MediaPeriod mediaPeriod) {
        // The period Media3 reports is ignored; the caller is always handed outer, the period it
        // holds.
        this.callback.onPrepared(this.outer);
    }

    @Override
    public final void onContinueLoadingRequested(MediaPeriod source) {
        // Same substitution for load requests, so the caller continues loading outer rather than
        // the inner period.
        this.callback.onContinueLoadingRequested(this.outer);
    }
}
