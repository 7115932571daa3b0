// Stand-in for Media3's androidx.media3.common.util.SystemClock: Android's clock (Robolectric advances it).
package androidx.media3.common.util;

public class SystemClock implements Clock {
    protected SystemClock() {}

    @Override public long currentTimeMillis() { return System.currentTimeMillis(); }
    @Override public long elapsedRealtime() { return android.os.SystemClock.elapsedRealtime(); }
    @Override public long uptimeMillis() { return android.os.SystemClock.uptimeMillis(); }
    @Override public long nanoTime() { return System.nanoTime(); }
}
