// Stand-in for Media3's androidx.media3.common.util.SystemClock: Android's clock (Robolectric advances it).
package androidx.media3.common.util;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;

public class SystemClock implements Clock {
    protected SystemClock() {}

    @Override public long currentTimeMillis() { return System.currentTimeMillis(); }
    @Override public long elapsedRealtime() { return android.os.SystemClock.elapsedRealtime(); }
    @Override public long uptimeMillis() { return android.os.SystemClock.uptimeMillis(); }
    @Override public long nanoTime() { return System.nanoTime(); }

    @Override
    public Handler createHandler(Looper looper, @Nullable Handler.Callback callback) {
        return new Handler(looper, callback);
    }
}
