// Stand-in for Media3's androidx.media3.exoplayer.source.CompositeMediaSource: a source made of child sources.
package androidx.media3.exoplayer.source;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.media3.common.Timeline;
import androidx.media3.datasource.TransferListener;
import java.io.IOException;
import java.util.HashMap;

public abstract class CompositeMediaSource<T> extends BaseMediaSource {
    private final HashMap<T, MediaSourceAndListener<T>> childSources = new HashMap<>();
    @Nullable private Handler eventHandler;
    @Nullable private TransferListener mediaTransferListener;

    protected CompositeMediaSource() {}

    @Override
    protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        this.mediaTransferListener = mediaTransferListener;
        Looper looper = Looper.myLooper();
        eventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        for (MediaSourceAndListener<T> childSource : childSources.values()) {
            childSource.mediaSource.maybeThrowSourceInfoRefreshError();
        }
    }

    @Override
    protected void enableInternal() {
        for (MediaSourceAndListener<T> childSource : childSources.values()) childSource.mediaSource.enable(childSource.caller);
    }

    @Override
    protected void disableInternal() {
        for (MediaSourceAndListener<T> childSource : childSources.values()) childSource.mediaSource.disable(childSource.caller);
    }

    @Override
    protected void releaseSourceInternal() {
        for (MediaSourceAndListener<T> childSource : childSources.values()) {
            childSource.mediaSource.releaseSource(childSource.caller);
            childSource.mediaSource.removeEventListener(childSource.eventListener);
        }
        childSources.clear();
    }

    /** Called when a child source publishes a timeline. */
    protected abstract void onChildSourceInfoRefreshed(T childSourceId, MediaSource mediaSource, Timeline newTimeline);

    protected final void prepareChildSource(T id, MediaSource mediaSource) {
        if (childSources.containsKey(id)) throw new IllegalArgumentException();
        MediaSourceCaller caller = (source, timeline) -> onChildSourceInfoRefreshed(id, source, timeline);
        ForwardingEventListener eventListener = new ForwardingEventListener(id);
        childSources.put(id, new MediaSourceAndListener<>(mediaSource, caller, eventListener));
        // Only load events are forwarded: unlike Media3, this stub does not register a DRM event
        // listener on the child, so the child's DRM session events are not re-dispatched.
        mediaSource.addEventListener(eventHandler, eventListener);
        mediaSource.prepareSource(caller, mediaTransferListener, getPlayerId());
        if (!isEnabled()) mediaSource.disable(caller);
    }

    protected final void enableChildSource(T id) {
        MediaSourceAndListener<T> enabledChild = childSources.get(id);
        if (enabledChild != null) enabledChild.mediaSource.enable(enabledChild.caller);
    }

    protected final void disableChildSource(T id) {
        MediaSourceAndListener<T> disabledChild = childSources.get(id);
        if (disabledChild != null) disabledChild.mediaSource.disable(disabledChild.caller);
    }

    protected final void releaseChildSource(T id) {
        MediaSourceAndListener<T> removedChild = childSources.remove(id);
        if (removedChild == null) return;
        removedChild.mediaSource.releaseSource(removedChild.caller);
        removedChild.mediaSource.removeEventListener(removedChild.eventListener);
    }

    protected int getWindowIndexForChildWindowIndex(T childSourceId, int windowIndex) {
        return windowIndex;
    }

    @Nullable
    protected MediaPeriodId getMediaPeriodIdForChildMediaPeriodId(T childSourceId, MediaPeriodId mediaPeriodId) {
        return mediaPeriodId;
    }

    private static final class MediaSourceAndListener<T> {
        final MediaSource mediaSource;
        final MediaSourceCaller caller;
        final CompositeMediaSource<T>.ForwardingEventListener eventListener;

        MediaSourceAndListener(MediaSource mediaSource, MediaSourceCaller caller, CompositeMediaSource<T>.ForwardingEventListener eventListener) {
            this.mediaSource = mediaSource;
            this.caller = caller;
            this.eventListener = eventListener;
        }
    }

    /** Re-dispatches a child's load events as this source's events. */
    private final class ForwardingEventListener implements MediaSourceEventListener {
        private final T id;

        ForwardingEventListener(T id) {
            this.id = id;
        }

        /**
         * When the mapping returns null for a non-null child id, this stub still dispatches with a
         * null id; Media3 drops the event instead.
         */
        private MediaSourceEventListener.EventDispatcher dispatcher(int windowIndex, @Nullable MediaPeriodId childId) {
            MediaPeriodId mediaPeriodId = childId == null ? null : getMediaPeriodIdForChildMediaPeriodId(id, childId);
            return createEventDispatcher(getWindowIndexForChildWindowIndex(id, windowIndex), mediaPeriodId);
        }

        /**
         * Only load started, completed, canceled and error are forwarded here. Media3 also
         * forwards upstream-discarded and downstream-format-changed events and maps the child's
         * media times.
         */
        @Override
        public void onLoadStarted(int windowIndex, @Nullable MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                                  MediaLoadData mediaLoadData, int retryCount) {
            dispatcher(windowIndex, mediaPeriodId).loadStarted(loadEventInfo, mediaLoadData, retryCount);
        }

        @Override
        public void onLoadCompleted(int windowIndex, @Nullable MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            dispatcher(windowIndex, mediaPeriodId).loadCompleted(loadEventInfo, mediaLoadData);
        }

        @Override
        public void onLoadCanceled(int windowIndex, @Nullable MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            dispatcher(windowIndex, mediaPeriodId).loadCanceled(loadEventInfo, mediaLoadData);
        }

        @Override
        public void onLoadError(int windowIndex, @Nullable MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                                MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            dispatcher(windowIndex, mediaPeriodId).loadError(loadEventInfo, mediaLoadData, error, wasCanceled);
        }
    }
}
