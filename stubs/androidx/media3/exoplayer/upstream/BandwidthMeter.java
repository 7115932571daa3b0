// Stand-in for Media3's androidx.media3.exoplayer.upstream.BandwidthMeter.
package androidx.media3.exoplayer.upstream;

import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.media3.datasource.TransferListener;
import java.util.concurrent.CopyOnWriteArrayList;

public interface BandwidthMeter {
    /** Receives bandwidth samples. */
    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate);

        /** Listeners with the handler each is called on. */
        final class EventDispatcher {
            private final CopyOnWriteArrayList<Object[]> listeners = new CopyOnWriteArrayList<>();

            public void addListener(Handler eventHandler, EventListener eventListener) {
                removeListener(eventListener);
                listeners.add(new Object[] {eventHandler, eventListener});
            }

            public void removeListener(EventListener eventListener) {
                for (Object[] pair : listeners) {
                    if (pair[1] == eventListener) listeners.remove(pair);
                }
            }

            /**
             * Media3 skips a listener removed after a sample was posted to its handler; this stub
             * still delivers samples already queued.
             */
            public void bandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {
                for (Object[] pair : listeners) {
                    EventListener listener = (EventListener) pair[1];
                    ((Handler) pair[0]).post(() -> listener.onBandwidthSample(elapsedMs, bytesTransferred, bitrateEstimate));
                }
            }
        }
    }

    long getBitrateEstimate();

    @Nullable
    TransferListener getTransferListener();

    void addEventListener(Handler eventHandler, EventListener eventListener);

    void removeEventListener(EventListener eventListener);
}
