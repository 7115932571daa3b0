// Stand-in for Media3's androidx.media3.exoplayer.source.MediaSourceEventListener (+ EventDispatcher).
package androidx.media3.exoplayer.source;

import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.util.Util;
import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public interface MediaSourceEventListener {
    default void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                               MediaLoadData mediaLoadData, int retryCount) {}

    default void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                                 MediaLoadData mediaLoadData) {}

    default void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                                MediaLoadData mediaLoadData) {}

    default void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
                             MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {}

    /**
     * Nothing in this stub's EventDispatcher calls this method or onDownstreamFormatChanged.
     * Media3's dispatcher has upstreamDiscarded and downstreamFormatChanged methods that do.
     */
    default void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {}

    default void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {}

    /** Dispatches events to listeners, each on its handler. */
    class EventDispatcher {
        public final int windowIndex;
        @Nullable public final MediaSource.MediaPeriodId mediaPeriodId;
        private final CopyOnWriteArrayList<ListenerAndHandler> listenerAndHandlers;

        public EventDispatcher() {
            this(new CopyOnWriteArrayList<>(), 0, null);
        }

        private EventDispatcher(CopyOnWriteArrayList<ListenerAndHandler> listenerAndHandlers, int windowIndex,
                                @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
            this.listenerAndHandlers = listenerAndHandlers;
            this.windowIndex = windowIndex;
            this.mediaPeriodId = mediaPeriodId;
        }

        public EventDispatcher withParameters(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
            return new EventDispatcher(listenerAndHandlers, windowIndex, mediaPeriodId);
        }

        public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
            listenerAndHandlers.add(new ListenerAndHandler(handler, eventListener));
        }

        public void removeEventListener(MediaSourceEventListener eventListener) {
            for (ListenerAndHandler lh : listenerAndHandlers) {
                if (lh.listener == eventListener) listenerAndHandlers.remove(lh);
            }
        }

        public void loadStarted(LoadEventInfo loadEventInfo, int dataType) {
            loadStarted(loadEventInfo, dataType, 0);
        }

        public void loadStarted(LoadEventInfo loadEventInfo, int dataType, int retryCount) {
            loadStarted(loadEventInfo, new MediaLoadData(dataType), retryCount);
        }

        public void loadStarted(LoadEventInfo loadEventInfo, int dataType, int trackType, @Nullable Format trackFormat,
                                int trackSelectionReason, @Nullable Object trackSelectionData, long mediaStartTimeUs,
                                long mediaEndTimeUs, int retryCount) {
            loadStarted(loadEventInfo, new MediaLoadData(dataType, trackType, trackFormat, trackSelectionReason,
                    trackSelectionData, Util.usToMs(mediaStartTimeUs), Util.usToMs(mediaEndTimeUs)), retryCount);
        }

        public void loadStarted(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, int retryCount) {
            for (ListenerAndHandler lh : listenerAndHandlers) {
                post(lh, () -> lh.listener.onLoadStarted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, retryCount));
            }
        }

        public void loadCompleted(LoadEventInfo loadEventInfo, int dataType) {
            loadCompleted(loadEventInfo, new MediaLoadData(dataType));
        }

        public void loadCompleted(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            for (ListenerAndHandler lh : listenerAndHandlers) {
                post(lh, () -> lh.listener.onLoadCompleted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData));
            }
        }

        public void loadCanceled(LoadEventInfo loadEventInfo, int dataType) {
            loadCanceled(loadEventInfo, new MediaLoadData(dataType));
        }

        public void loadCanceled(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
            for (ListenerAndHandler lh : listenerAndHandlers) {
                post(lh, () -> lh.listener.onLoadCanceled(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData));
            }
        }

        public void loadError(LoadEventInfo loadEventInfo, int dataType, IOException error, boolean wasCanceled) {
            loadError(loadEventInfo, new MediaLoadData(dataType), error, wasCanceled);
        }

        public void loadError(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            for (ListenerAndHandler lh : listenerAndHandlers) {
                post(lh, () -> lh.listener.onLoadError(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled));
            }
        }

        private static void post(ListenerAndHandler lh, Runnable runnable) {
            Util.postOrRun(lh.handler, runnable);
        }

        private static final class ListenerAndHandler {
            final Handler handler;
            final MediaSourceEventListener listener;

            ListenerAndHandler(Handler handler, MediaSourceEventListener listener) {
                this.handler = handler;
                this.listener = listener;
            }
        }
    }
}
