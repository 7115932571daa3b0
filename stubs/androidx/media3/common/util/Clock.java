// Stand-in for Media3's androidx.media3.common.util.Clock.
package androidx.media3.common.util;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;

public interface Clock {
    Clock DEFAULT = new SystemClock();

    long currentTimeMillis();

    long elapsedRealtime();

    long uptimeMillis();

    long nanoTime();

    Handler createHandler(Looper looper, @Nullable Handler.Callback callback);

    default void onThreadBlocked() {}
}
