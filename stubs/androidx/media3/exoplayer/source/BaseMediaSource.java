// Stand-in for Media3's androidx.media3.exoplayer.source.BaseMediaSource: caller bookkeeping and event dispatch.
package androidx.media3.exoplayer.source;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.media3.common.Timeline;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import java.util.ArrayList;
import java.util.HashSet;

public abstract class BaseMediaSource implements MediaSource {
    private final ArrayList<MediaSourceCaller> mediaSourceCallers = new ArrayList<>(1);
    private final HashSet<MediaSourceCaller> enabledMediaSourceCallers = new HashSet<>(1);
    private final MediaSourceEventListener.EventDispatcher eventDispatcher = new MediaSourceEventListener.EventDispatcher();
    private final DrmSessionEventListener.EventDispatcher drmEventDispatcher = new DrmSessionEventListener.EventDispatcher();
    @Nullable private Looper looper;
    @Nullable private Timeline timeline;
    @Nullable private PlayerId playerId;

    protected abstract void prepareSourceInternal(@Nullable TransferListener mediaTransferListener);

    protected void enableInternal() {}

    protected void disableInternal() {}

    protected abstract void releaseSourceInternal();

    /** Publishes a new timeline to every caller. */
    protected final void refreshSourceInfo(Timeline timeline) {
        this.timeline = timeline;
        for (MediaSourceCaller caller : new ArrayList<>(mediaSourceCallers)) {
            caller.onSourceInfoRefreshed(this, timeline);
        }
    }

    protected final MediaSourceEventListener.EventDispatcher createEventDispatcher(@Nullable MediaPeriodId mediaPeriodId) {
        return eventDispatcher.withParameters(0, mediaPeriodId);
    }

    protected final MediaSourceEventListener.EventDispatcher createEventDispatcher(int windowIndex, @Nullable MediaPeriodId mediaPeriodId) {
        return eventDispatcher.withParameters(windowIndex, mediaPeriodId);
    }

    protected final DrmSessionEventListener.EventDispatcher createDrmEventDispatcher(@Nullable MediaPeriodId mediaPeriodId) {
        return drmEventDispatcher.withParameters(0, mediaPeriodId);
    }

    protected final DrmSessionEventListener.EventDispatcher createDrmEventDispatcher(int windowIndex, @Nullable MediaPeriodId mediaPeriodId) {
        return drmEventDispatcher.withParameters(windowIndex, mediaPeriodId);
    }

    protected final boolean isEnabled() {
        return !enabledMediaSourceCallers.isEmpty();
    }

    protected final PlayerId getPlayerId() {
        if (playerId == null) throw new IllegalStateException();
        return playerId;
    }

    @Override
    public final void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        eventDispatcher.addEventListener(handler, eventListener);
    }

    @Override
    public final void removeEventListener(MediaSourceEventListener eventListener) {
        eventDispatcher.removeEventListener(eventListener);
    }

    @Override
    public final void addDrmEventListener(Handler handler, DrmSessionEventListener eventListener) {
        drmEventDispatcher.addEventListener(handler, eventListener);
    }

    @Override
    public final void removeDrmEventListener(DrmSessionEventListener eventListener) {
        drmEventDispatcher.removeEventListener(eventListener);
    }

    @Override
    public final void prepareSource(MediaSourceCaller caller, @Nullable TransferListener mediaTransferListener, PlayerId playerId) {
        Looper looper = Looper.myLooper();
        if (this.looper != null && this.looper != looper) throw new IllegalArgumentException();
        this.playerId = playerId;
        Timeline timeline = this.timeline;
        mediaSourceCallers.add(caller);
        if (this.looper == null) {
            this.looper = looper;
            enabledMediaSourceCallers.add(caller);
            prepareSourceInternal(mediaTransferListener);
        } else if (timeline != null) {
            enable(caller);
            caller.onSourceInfoRefreshed(this, timeline);
        }
    }

    @Override
    public final void enable(MediaSourceCaller caller) {
        if (looper == null) throw new IllegalStateException();
        boolean wasDisabled = enabledMediaSourceCallers.isEmpty();
        enabledMediaSourceCallers.add(caller);
        if (wasDisabled) enableInternal();
    }

    @Override
    public final void disable(MediaSourceCaller caller) {
        boolean wasEnabled = !enabledMediaSourceCallers.isEmpty();
        enabledMediaSourceCallers.remove(caller);
        if (wasEnabled && enabledMediaSourceCallers.isEmpty()) disableInternal();
    }

    @Override
    public final void releaseSource(MediaSourceCaller caller) {
        mediaSourceCallers.remove(caller);
        if (mediaSourceCallers.isEmpty()) {
            looper = null;
            timeline = null;
            playerId = null;
            enabledMediaSourceCallers.clear();
            releaseSourceInternal();
        } else {
            disable(caller);
        }
    }
}
