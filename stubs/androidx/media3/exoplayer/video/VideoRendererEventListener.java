// Stand-in for Media3's androidx.media3.exoplayer.video.VideoRendererEventListener (+ EventDispatcher).
package androidx.media3.exoplayer.video;

import android.os.Handler;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;

public interface VideoRendererEventListener {
    default void onVideoEnabled(DecoderCounters counters) {}
    default void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {}
    default void onVideoInputFormatChanged(Format format, @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {}
    default void onDroppedFrames(int count, long elapsedMs) {}
    default void onVideoSizeChanged(VideoSize videoSize) {}
    default void onRenderedFirstFrame(Object output, long renderTimeMs) {}
    default void onVideoDecoderReleased(String decoderName) {}
    default void onVideoDisabled(DecoderCounters counters) {}
    default void onVideoCodecError(Exception videoCodecError) {}

    /** Posts events to a listener on its handler. */
    final class EventDispatcher {
        @Nullable private final Handler handler;
        @Nullable private final VideoRendererEventListener listener;

        public EventDispatcher(@Nullable Handler handler, @Nullable VideoRendererEventListener listener) {
            // A listener with a null handler is accepted here and all its events are then dropped,
            // unlike Media3, which throws when a listener comes without a handler.
            this.handler = listener != null ? handler : null;
            this.listener = listener;
        }

        private void post(Runnable r) {
            if (handler != null) handler.post(r);
        }

        public void enabled(DecoderCounters counters) { post(() -> listener.onVideoEnabled(counters)); }

        public void decoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            post(() -> listener.onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs));
        }

        public void inputFormatChanged(Format format, @Nullable DecoderReuseEvaluation evaluation) {
            post(() -> listener.onVideoInputFormatChanged(format, evaluation));
        }

        public void droppedFrames(int droppedFrameCount, long elapsedMs) { post(() -> listener.onDroppedFrames(droppedFrameCount, elapsedMs)); }
        public void videoSizeChanged(VideoSize size) { post(() -> listener.onVideoSizeChanged(size)); }

        public void renderedFirstFrame(Object output) {
            long renderTimeMs = SystemClock.elapsedRealtime();
            post(() -> listener.onRenderedFirstFrame(output, renderTimeMs));
        }

        public void decoderReleased(String decoderName) { post(() -> listener.onVideoDecoderReleased(decoderName)); }

        public void disabled(DecoderCounters counters) {
            counters.ensureUpdated();
            post(() -> listener.onVideoDisabled(counters));
        }

        public void videoCodecError(Exception error) { post(() -> listener.onVideoCodecError(error)); }
    }
}
