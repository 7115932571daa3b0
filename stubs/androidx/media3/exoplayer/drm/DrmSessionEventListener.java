// Stand-in for Media3's androidx.media3.exoplayer.drm.DrmSessionEventListener (+ EventDispatcher).
package androidx.media3.exoplayer.drm;

import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.source.MediaSource;
import java.util.concurrent.CopyOnWriteArrayList;

public interface DrmSessionEventListener {
    default void onDrmSessionAcquired(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, int state) {}
    default void onDrmKeysLoaded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {}
    default void onDrmSessionManagerError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, Exception error) {}
    default void onDrmKeysRestored(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {}
    default void onDrmKeysRemoved(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {}
    default void onDrmSessionReleased(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {}

    /** Dispatches DRM events to listeners, each on its handler. */
    class EventDispatcher {
        public final int windowIndex;
        @Nullable public final MediaSource.MediaPeriodId mediaPeriodId;
        private final CopyOnWriteArrayList<Object[]> listenerAndHandlers;

        public EventDispatcher() {
            this(new CopyOnWriteArrayList<>(), 0, null);
        }

        private EventDispatcher(CopyOnWriteArrayList<Object[]> listenerAndHandlers, int windowIndex,
                                @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
            this.listenerAndHandlers = listenerAndHandlers;
            this.windowIndex = windowIndex;
            this.mediaPeriodId = mediaPeriodId;
        }

        public EventDispatcher withParameters(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
            return new EventDispatcher(listenerAndHandlers, windowIndex, mediaPeriodId);
        }

        /**
         * Media3's dispatcher rejects a null handler or listener here; this stub stores them
         * unchecked.
         */
        public void addEventListener(Handler handler, DrmSessionEventListener eventListener) {
            listenerAndHandlers.add(new Object[] {handler, eventListener});
        }

        public void removeEventListener(DrmSessionEventListener eventListener) {
            for (Object[] lh : listenerAndHandlers) {
                if (lh[1] == eventListener) listenerAndHandlers.remove(lh);
            }
        }

        private void dispatch(java.util.function.Consumer<DrmSessionEventListener> event) {
            for (Object[] lh : listenerAndHandlers) {
                DrmSessionEventListener listener = (DrmSessionEventListener) lh[1];
                Util.postOrRun((Handler) lh[0], () -> event.accept(listener));
            }
        }

        /**
         * Media3's dispatcher also has drmKeysRestored and drmKeysRemoved; this stub has neither,
         * so those two callbacks are never fired through it.
         */
        public void drmSessionAcquired(int state) { dispatch(l -> l.onDrmSessionAcquired(windowIndex, mediaPeriodId, state)); }
        public void drmKeysLoaded() { dispatch(l -> l.onDrmKeysLoaded(windowIndex, mediaPeriodId)); }
        public void drmSessionManagerError(Exception error) { dispatch(l -> l.onDrmSessionManagerError(windowIndex, mediaPeriodId, error)); }
        public void drmSessionReleased() { dispatch(l -> l.onDrmSessionReleased(windowIndex, mediaPeriodId)); }
    }
}
