// Stand-in for Media3's androidx.media3.exoplayer.audio.AudioRendererEventListener (+ EventDispatcher).
package androidx.media3.exoplayer.audio;

import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;

public interface AudioRendererEventListener {
    default void onAudioEnabled(DecoderCounters counters) {}
    default void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {}
    default void onAudioInputFormatChanged(Format format, @Nullable DecoderReuseEvaluation decoderReuseEvaluation) {}
    default void onAudioDecoderReleased(String decoderName) {}
    default void onAudioDisabled(DecoderCounters counters) {}
    default void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {}
    default void onAudioCodecError(Exception audioCodecError) {}
    default void onAudioSinkError(Exception audioSinkError) {}

    /** Posts events to a listener on its handler. */
    final class EventDispatcher {
        @Nullable private final Handler handler;
        @Nullable private final AudioRendererEventListener listener;

        public EventDispatcher(@Nullable Handler handler, @Nullable AudioRendererEventListener listener) {
            // A listener given with a null handler has every event silently dropped here; Media3
            // throws instead, requiring a handler whenever the listener is non-null.
            this.handler = listener != null ? handler : null;
            this.listener = listener;
        }

        private void post(Runnable r) {
            if (handler != null) handler.post(r);
        }

        public void enabled(DecoderCounters counters) { post(() -> listener.onAudioEnabled(counters)); }

        public void decoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
            post(() -> listener.onAudioDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs));
        }

        public void inputFormatChanged(Format format, @Nullable DecoderReuseEvaluation evaluation) {
            post(() -> listener.onAudioInputFormatChanged(format, evaluation));
        }

        public void decoderReleased(String decoderName) { post(() -> listener.onAudioDecoderReleased(decoderName)); }

        public void disabled(DecoderCounters counters) {
            counters.ensureUpdated();
            post(() -> listener.onAudioDisabled(counters));
        }

        public void audioSinkError(Exception error) { post(() -> listener.onAudioSinkError(error)); }
        public void audioCodecError(Exception error) { post(() -> listener.onAudioCodecError(error)); }
    }
}
